/*
 * Renders a dealer's referral summary card from one DealerProfileReferral: code and share link,
 * two copy buttons, an optional confirmation line, referral counters, the current tier, gross
 * revenue and three per-currency payout totals. The card holds no state of its own; the copy
 * buttons only call onCopyCode and onCopyLink, and the caller passes the resulting confirmation
 * back in as copiedMessage. Labelled values all go through ProfileDetailLine, with
 * ReferralTotalsLine first flattening a list of currency totals into one multi-line string.
 */
package com.rentador.android.ui.screens.profile

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.rentador.android.R
import com.rentador.android.data.model.DealerProfileReferral
import com.rentador.android.data.model.DealerReferralCurrencyTotal
import com.rentador.android.ui.theme.AppWhite
import com.rentador.android.ui.theme.appMuted
import com.rentador.android.ui.theme.success
import java.util.Locale

/** The dealer's referral code and link with copy buttons, the referral counts and the totals. */
@Composable
internal fun ReferralSectionCard(
    referral: DealerProfileReferral,
    copiedMessage: String?,
    onCopyCode: () -> Unit,
    onCopyLink: () -> Unit,
) {
    // Zero elevation plus a one-dp outline border gives a flat, outlined card instead of a
    // shadowed one.
    Card(
        modifier = Modifier.fillMaxWidth(),
        shape = SignalCardShape,
        colors = CardDefaults.cardColors(containerColor = AppWhite),
        border = BorderStroke(1.dp, MaterialTheme.colorScheme.outline),
        elevation = CardDefaults.cardElevation(defaultElevation = 0.dp),
    ) {
        // The 8dp spacing applies between every child, so the confirmation line adds a gap only
        // while it is shown.
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = 16.dp, vertical = 14.dp),
            verticalArrangement = Arrangement.spacedBy(8.dp),
        ) {
            Text(
                text = stringResource(R.string.profile_referral_title),
                style = MaterialTheme.typography.titleSmall,
                fontWeight = FontWeight.SemiBold,
            )
            Text(
                text = stringResource(R.string.profile_referral_subtitle),
                style = MaterialTheme.typography.bodySmall,
                color = appMuted,
            )
            ProfileDetailLine(stringResource(R.string.profile_referral_code_label), referral.code, monospace = true)
            // The link row shows the URL built from sharePath by resolveReferralShareUrl, not the
            // raw path.
            ProfileDetailLine(stringResource(R.string.profile_referral_link_label), resolveReferralShareUrl(referral.sharePath))
            // Both buttons take weight 1f, so they split the row width equally, and each keeps at
            // least 48dp of height as a touch target.
            Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                OutlinedButton(
                    onClick = onCopyCode,
                    modifier = Modifier
                        .weight(1f)
                        .heightIn(min = 48.dp),
                ) { Text(stringResource(R.string.profile_referral_copy_code)) }
                OutlinedButton(
                    onClick = onCopyLink,
                    modifier = Modifier
                        .weight(1f)
                        .heightIn(min = 48.dp),
                ) { Text(stringResource(R.string.profile_referral_copy_link)) }
            }
            // Null, empty and whitespace-only messages all hide the line; the check also
            // smart-casts copiedMessage to a non-null String for the Text below.
            if (!copiedMessage.isNullOrBlank()) {
                Text(text = copiedMessage, color = success, style = MaterialTheme.typography.bodySmall)
            }
            // The four counters are shown with plain toString, without grouping or localised
            // digits.
            ProfileDetailLine(stringResource(R.string.profile_referral_regs_label), referral.referredRegistrations.toString())
            ProfileDetailLine(stringResource(R.string.profile_referral_approved_label), referral.approvedReferredDealers.toString())
            ProfileDetailLine(stringResource(R.string.profile_referral_paid_label), referral.paidReferredDealers.toString())
            ProfileDetailLine(stringResource(R.string.profile_referral_active_paid_label), referral.activePaidReferrals.toString())
            // The percent sign is appended directly, so a tier of 10 shows as "10%".
            ProfileDetailLine(stringResource(R.string.profile_referral_tier_label), "${referral.currentTierPercent}%")
            ProfileDetailLine(
                stringResource(R.string.profile_referral_gross_label),
                String.format(Locale.US, "%.2f", referral.grossAttributedRevenue),
            )
            ReferralTotalsLine(stringResource(R.string.profile_referral_eligible_label), referral.eligibleUnpaidTotals)
            ReferralTotalsLine(stringResource(R.string.profile_referral_pending_label), referral.pendingTotals)
            ReferralTotalsLine(stringResource(R.string.profile_referral_settled_label), referral.settledTotals)
        }
    }
}

/** Totals stay per currency, one "amount CUR" per line; an empty (or absent) list says so. */
@Composable
private fun ReferralTotalsLine(label: String, totals: List<DealerReferralCurrencyTotal>?) {
    // For totals of 12.5 "usdt" and 3 "eur", each entry is formatted then joined by newlines into
    // "12.50 USDT\n3.00 EUR".
    val value = totals.orEmpty().joinToString("\n") { total ->
        String.format(Locale.US, "%.2f %s", total.payoutAmount, total.currency.uppercase(Locale.US))
    }.ifEmpty { stringResource(R.string.profile_referral_totals_empty) }
    ProfileDetailLine(label, value)
}
