/*
 * Defines the six counters a trend chart can plot from admin analytics series rows. Each metric
 * pairs a string resource label, a line color and an accessor that reads its count from a row.
 */
package com.rentador.android.ui.screens.analytics

import androidx.compose.ui.graphics.Color
import com.rentador.android.R
import com.rentador.android.data.model.AdminAnalyticsSeriesRow

internal enum class AnalyticsTrendMetric(
    val labelRes: Int,
    val color: Color,
    val valueForRow: (AdminAnalyticsSeriesRow) -> Int,
) {
    TRIAL_STARTS(
        labelRes = R.string.admin_analytics_trial_starts,
        color = AnalyticsBlue,
        valueForRow = { it.trialStarts },
    ),
    FIRST_VALUE(
        labelRes = R.string.admin_analytics_first_value,
        color = AnalyticsOrange,
        valueForRow = { it.firstValueDealers },
    ),
    PAYWALL_HITS(
        labelRes = R.string.admin_analytics_paywall_hits,
        color = AnalyticsRed,
        valueForRow = { it.paywallHits },
    ),
    BILLING_OPENS(
        labelRes = R.string.admin_analytics_billing_opens,
        color = AnalyticsPurple,
        valueForRow = { it.billingOpens },
    ),
    CHECKOUT_STARTS(
        labelRes = R.string.admin_analytics_checkout_starts,
        color = AnalyticsOrange.copy(alpha = 0.8f),
        valueForRow = { it.checkoutStarts },
    ),
    PAID_CONVERSIONS(
        labelRes = R.string.admin_analytics_paid_conversions,
        color = AnalyticsGreen,
        valueForRow = { it.paidConversions },
    ),
}
