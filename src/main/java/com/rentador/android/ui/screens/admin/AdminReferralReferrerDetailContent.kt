/*
 * Renders one referrer's referral details as a single scrollable column: the referrer's own code,
 * share path and attributed revenue when present, the total from the detail, the payout
 * statements, and the referred dealers. All data arrives through parameters, and the only callback
 * is onOpenStatement, which receives the tapped statement's id, so the caller owns loading and
 * navigation. Every gap and size here passes through scaled with the same scale.
 */
package com.rentador.android.ui.screens.admin

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

import com.rentador.android.R
import com.rentador.android.data.model.AdminReferralPayoutStatement
import com.rentador.android.data.model.AdminReferralReferrerDetail
import com.rentador.android.data.model.DealerOwnReferralView
import com.rentador.android.ui.util.scaled

@Composable
fun AdminReferralReferrerDetailContent(
    scale: Float,
    ownReferral: DealerOwnReferralView?,
    detail: AdminReferralReferrerDetail,
    statements: List<AdminReferralPayoutStatement>,
    isLoading: Boolean,
    onOpenStatement: (String) -> Unit,
) {
    // heightIn caps the column at the scaled 420dp and verticalScroll lets taller content scroll
    // within that cap, so a long dealer list scrolls instead of stretching the column.
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .heightIn(max = scaled(420.dp, scale))
            .verticalScroll(rememberScrollState()),
        verticalArrangement = Arrangement.spacedBy(scaled(12.dp, scale)),
    ) {
        // The three own-referral lines appear only when ownReferral is non-null; when it is null
        // the column starts directly with the total.
        if (ownReferral != null) {
            Text(
                text = stringResource(R.string.admin_referrals_referrer_code_value, ownReferral.code),
                style = MaterialTheme.typography.bodyMedium,
            )
            Text(
                text = stringResource(R.string.admin_referrals_referrer_share_value, ownReferral.sharePath),
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                style = MaterialTheme.typography.bodySmall,
            )
            Text(
                text =
                    stringResource(
                        R.string.admin_dealers_referral_revenue_value,
                        formatAdminMoneyAmount(ownReferral.grossAttributedRevenue),
                    ),
                style = MaterialTheme.typography.bodySmall,
            )
        }
        // The total is read from detail.total and formatted with numberFormatter; it is not
        // counted from referredDealers here.
        Text(
            text = stringResource(R.string.admin_referrals_referrer_detail_total, numberFormatter.format(detail.total)),
            style = MaterialTheme.typography.bodySmall,
            color = MaterialTheme.colorScheme.onSurfaceVariant,
        )
        Text(
            text = stringResource(R.string.admin_referrals_referrer_detail_statements_title),
            style = MaterialTheme.typography.bodyMedium,
            fontWeight = FontWeight.SemiBold,
        )
        // An empty list shows the placeholder even while isLoading is true, because the spinner
        // below is added to the column rather than swapped in.
        if (statements.isEmpty()) {
            Text(
                text = stringResource(R.string.admin_referrals_referrer_detail_statements_empty),
                style = MaterialTheme.typography.bodySmall,
                color = MaterialTheme.colorScheme.onSurfaceVariant,
            )
        } else {
            Column(verticalArrangement = Arrangement.spacedBy(scaled(8.dp, scale))) {
                // Each row's click lambda captures its own statement, so a tap passes that
                // statement's id to onOpenStatement.
                statements.forEach { statement ->
                    AdminReferralStatementRow(
                        statement = statement,
                        onClick = { onOpenStatement(statement.id) },
                    )
                }
            }
        }
        // isLoading only adds this spinner between the statements and the dealers; the lists
        // already passed in stay visible around it.
        if (isLoading) {
            CircularProgressIndicator(color = AdminBlue)
        }
        if (detail.referredDealers.isEmpty()) {
            Text(
                text = stringResource(R.string.admin_referrals_referrer_detail_empty),
                style = MaterialTheme.typography.bodyMedium,
                color = MaterialTheme.colorScheme.onSurfaceVariant,
            )
        } else {
            // Dealer rows are spaced by the scaled 10dp, against 8dp for statements, and each row
            // is wrapped in a rounded Surface tinted with surfaceVariant at 0.4 alpha.
            Column(verticalArrangement = Arrangement.spacedBy(scaled(10.dp, scale))) {
                detail.referredDealers.forEach { dealer ->
                    Surface(
                        shape = RoundedCornerShape(scaled(10.dp, scale)),
                        color = MaterialTheme.colorScheme.surfaceVariant.copy(alpha = 0.4f),
                    ) {
                        // The same scale is passed on, so the row's inner sizing matches the rest
                        // of the column.
                        AdminReferralDealerRow(scale = scale, dealer = dealer)
                    }
                }
            }
        }
    }
}
