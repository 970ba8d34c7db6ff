/*
 * Lists usage action counts from a report as stat rows under a title and ends with a hint line.
 * Search and offer counts always appear. The paywall, billing and checkout rows depend on
 * `state.usageOnly`, so one report can render in a reduced form.
 */
package com.rentador.android.ui.screens.analytics

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import com.rentador.android.R
import com.rentador.android.data.model.BusinessReport
import com.rentador.android.ui.viewmodels.BusinessAnalyticsState

@Composable
internal fun ColumnScope.AnalyticsActionsContent(
    report: BusinessReport,
    state: BusinessAnalyticsState,
) {
    Title(stringResource(R.string.business_usage_actions))
    StatRow(stringResource(R.string.business_search), count(report.usage.searched))
    StatRow(stringResource(R.string.business_offers), count(report.usage.viewedOffers))
    // With `usageOnly` set, only the first two rows are shown and the three paywall and purchase
    // steps are hidden.
    if (!state.usageOnly) {
        StatRow(stringResource(R.string.business_paywall), count(report.usage.hitPaywall))
        StatRow(stringResource(R.string.business_billing_opens), count(report.usage.openedBilling))
        StatRow(stringResource(R.string.business_checkouts), count(report.usage.startedCheckout))
    }
    Text(
        stringResource(R.string.business_usage_actions_hint),
        style = MaterialTheme.typography.bodySmall,
        color = MaterialTheme.colorScheme.onSurfaceVariant,
    )
}
