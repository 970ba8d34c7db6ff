package com.rentador.android.ui.screens.admin

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.rentador.android.R
import com.rentador.android.data.model.DealerRegistrationItem
import com.rentador.android.ui.util.rememberCompactScale
import com.rentador.android.ui.util.scaled

/**
 * One dealer registration: identity, verification, activity, subscription, licence and referral
 * facts, then the review buttons for a pending dealer and one button per admin action. Every
 * button only reports the click; the caller opens the matching dialog.
 */
@Composable
internal fun AdminDealerCard(
    item: DealerRegistrationItem,
    onReview: () -> Unit,
    onConfirmReview: () -> Unit,
    onSaveSubscription: () -> Unit,
    onSaveProfile: () -> Unit,
    onSaveAccountStatus: () -> Unit,
    onResetPassword: () -> Unit,
    onRevokeSessions: () -> Unit,
    onOpenAudit: () -> Unit,
    onLoadChannels: () -> Unit,
    onOpenLicensePreview: () -> Unit,
    onDownloadLicense: () -> Unit,
) {
    val scale = rememberCompactScale()
    val secondary = MaterialTheme.colorScheme.onSurfaceVariant
    Card(
        modifier = Modifier.fillMaxWidth(),
        colors = CardDefaults.cardColors(containerColor = MaterialTheme.colorScheme.surface),
    ) {
        Column(
            modifier = Modifier.padding(14.dp.scaled(scale)),
            verticalArrangement = Arrangement.spacedBy(6.dp.scaled(scale)),
        ) {
            Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                Column(modifier = Modifier.weight(1f)) {
                    Text(
                        text = item.companyName.ifBlank { item.dealerName },
                        style = MaterialTheme.typography.titleSmall,
                        fontWeight = FontWeight.SemiBold,
                    )
                    Text(
                        text = listOf(item.dealerName, if (item.username.isBlank()) "" else "@" + item.username).filter { it.isNotBlank() }.joinToString(" · "),
                        style = MaterialTheme.typography.bodySmall,
                        color = secondary,
                    )
                }
                AdminTag(
                    label = formatReferralVerificationStatus(item.verificationStatus),
                    tone = when (item.verificationStatus) {
                        "approved" -> AdminGreen
                        "rejected" -> AdminRed
                        else -> AdminOrange
                    },
                )
            }
            Text(listOf(item.dealerPhone, item.email).filter { it.isNotBlank() }.joinToString(" · "), style = MaterialTheme.typography.bodySmall)
            Text(
                text = when {
                    item.isOnline -> stringResource(R.string.admin_dealers_last_seen_now)
                    item.lastSeenAt != null -> stringResource(R.string.admin_dealers_last_seen_value) + ": " + item.lastSeenAt.formatAnalyticsDateTime()
                    else -> stringResource(R.string.admin_dealers_last_seen_unknown)
                },
                style = MaterialTheme.typography.bodySmall,
                color = if (item.isOnline) AdminGreen else secondary,
            )
            Text(
                text = listOfNotNull(
                    formatReferralSubscriptionStatus(item.subscriptionStatus),
                    item.subscriptionExpiresAt?.let { stringResource(R.string.admin_dealers_subscription_date_label) + ": " + it.take(10) },
                    item.subscriptionDaysLeft?.let { stringResource(R.string.admin_dealers_days_left) + ": " + it },
                    stringResource(R.string.admin_dealers_subscription_seats_summary) + ": " + item.allowedSeats,
                ).joinToString(" · "),
                style = MaterialTheme.typography.bodySmall,
            )
            item.accountStatus?.let { status ->
                Text(
                    text = stringResource(R.string.admin_dealers_account_status_title) + ": " + status +
                        (item.accountStatusNotes?.takeIf { it.isNotBlank() }?.let { " · $it" } ?: ""),
                    style = MaterialTheme.typography.bodySmall,
                    color = if (status == "active") secondary else AdminRed,
                )
            }
            Text(
                text = stringResource(R.string.admin_dealers_license_label) + ": " + item.licenseNumber.ifBlank { "-" } + " · " +
                    stringResource(if (item.hasLicenseFile) R.string.admin_dealers_license_file_attached else R.string.admin_dealers_license_file_missing),
                style = MaterialTheme.typography.bodySmall,
                color = secondary,
            )
            Text(
                text = stringResource(R.string.admin_dealers_scan_status_label) + ": " + item.licenseScanStatus,
                style = MaterialTheme.typography.bodySmall,
                color = secondary,
            )
            if (item.licenseScanStatus == "blocked") {
                Text(stringResource(R.string.admin_dealers_scan_blocked_message), style = MaterialTheme.typography.bodySmall, color = AdminRed)
            }
            item.verificationNotes?.takeIf { it.isNotBlank() }?.let {
                Text(stringResource(R.string.admin_dealers_notes_label) + ": " + it, style = MaterialTheme.typography.bodySmall, color = secondary)
            }
            item.referral.own?.let { own ->
                Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                    Text(
                        text = stringResource(R.string.admin_dealers_referral_code_label) + ": " + own.code,
                        modifier = Modifier.weight(1f),
                        style = MaterialTheme.typography.bodySmall,
                    )
                    AdminTag(
                        label = stringResource(if (own.eligible) R.string.admin_dealers_referral_eligible else R.string.admin_dealers_referral_ineligible),
                        tone = if (own.eligible) AdminGreen else AdminOrange,
                    )
                }
                Text(
                    text = stringResource(R.string.admin_dealers_referral_summary_value) + ": " +
                        "${own.referredRegistrations} / ${own.approvedReferredDealers} / ${own.paidReferredDealers} · " +
                        stringResource(R.string.admin_dealers_referral_tier_value) + ": ${own.currentTierPercent}%",
                    style = MaterialTheme.typography.bodySmall,
                    color = secondary,
                )
                Text(
                    text = stringResource(R.string.admin_dealers_referral_revenue_value, own.grossAttributedRevenue.formatAdminMoneyAmount()),
                    style = MaterialTheme.typography.bodySmall,
                    color = secondary,
                )
            }
            item.referral.referredBy?.let { referredBy ->
                Text(
                    text = stringResource(R.string.admin_dealers_referred_by_value) + ": " + referredBy.referrerDisplayName + " (" + referredBy.referrerCode + ")",
                    style = MaterialTheme.typography.bodySmall,
                    color = secondary,
                )
            }
            // Only a pending application can be approved or rejected.
            if (item.verificationStatus == "pending") {
                Row(horizontalArrangement = Arrangement.spacedBy(8.dp.scaled(scale))) {
                    Button(
                        onClick = onReview,
                        modifier = Modifier.weight(1f),
                        shape = RoundedCornerShape(10.dp),
                        colors = ButtonDefaults.buttonColors(containerColor = AdminGreen, contentColor = Color.White),
                    ) { Text(stringResource(R.string.admin_dealers_action_approve)) }
                    OutlinedButton(
                        onClick = onConfirmReview,
                        modifier = Modifier.weight(1f),
                        shape = RoundedCornerShape(10.dp),
                        colors = ButtonDefaults.outlinedButtonColors(contentColor = AdminRed),
                    ) { Text(stringResource(R.string.admin_dealers_action_reject)) }
                }
            }
            FlowRow(
                horizontalArrangement = Arrangement.spacedBy(8.dp.scaled(scale)),
                verticalArrangement = Arrangement.spacedBy(6.dp.scaled(scale)),
            ) {
                DealerActionButton(scale, stringResource(R.string.admin_dealers_action_subscription), DealerActionTone.Primary, onSaveSubscription)
                DealerActionButton(scale, stringResource(R.string.admin_dealers_action_edit_profile), DealerActionTone.Neutral, onSaveProfile)
                DealerActionButton(scale, stringResource(R.string.admin_dealers_action_account_status), DealerActionTone.Neutral, onSaveAccountStatus)
                DealerActionButton(scale, stringResource(R.string.admin_dealers_action_reset_password), DealerActionTone.Neutral, onResetPassword)
                DealerActionButton(scale, stringResource(R.string.admin_dealers_action_revoke_sessions), DealerActionTone.Danger, onRevokeSessions)
                DealerActionButton(scale, stringResource(R.string.admin_dealers_action_audit), DealerActionTone.Neutral, onOpenAudit)
                DealerActionButton(scale, stringResource(R.string.admin_dealers_action_channels), DealerActionTone.Success, onLoadChannels)
                if (item.hasLicensePreview) {
                    DealerActionButton(scale, stringResource(R.string.admin_dealers_action_open_preview), DealerActionTone.Primary, onOpenLicensePreview)
                }
                if (item.hasLicenseFile) {
                    DealerActionButton(scale, stringResource(R.string.admin_dealers_action_download_license), DealerActionTone.Primary, onDownloadLicense)
                }
            }
        }
    }
}

/** An outlined action button whose text and border take the tone's colour. */
@Composable
private fun DealerActionButton(scale: Float, text: String, tone: DealerActionTone, onClick: () -> Unit) {
    val color = when (tone) {
        DealerActionTone.Primary -> AdminPrimary
        DealerActionTone.Success -> AdminGreen
        DealerActionTone.Danger -> AdminRed
        DealerActionTone.Neutral -> MaterialTheme.colorScheme.onSurfaceVariant
    }
    OutlinedButton(
        onClick = onClick,
        shape = RoundedCornerShape(10.dp),
        colors = ButtonDefaults.outlinedButtonColors(contentColor = color),
    ) {
        AdminDealerActionButtonContent(scale, text)(this)
    }
}
