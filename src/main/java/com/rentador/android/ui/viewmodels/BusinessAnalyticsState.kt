/*
 * Holds the business analytics screen state: optional business and usage reports, loading and
 * error values, and the chosen period with its ISO date bounds.
 */
package com.rentador.android.ui.viewmodels

import com.rentador.android.data.model.BusinessReport
import com.rentador.android.data.model.UsageReport
import java.time.LocalDate
import java.time.ZoneOffset

data class BusinessAnalyticsState(
    val report: BusinessReport? = null,
    val usageReport: UsageReport? = null,
    val limited: Boolean = false,
    val loading: Boolean = false,
    val error: String? = null,
    val period: AnalyticsPeriod = AnalyticsPeriod.DAYS_30,
    val from: String = LocalDate.now(ZoneOffset.UTC).minusDays(29).toString(),
    val to: String = LocalDate.now(ZoneOffset.UTC).toString(),
) {
    val usageOnly: Boolean = limited
    val errorCode: String? = error
    val selectedPeriod: AnalyticsPeriod = period
    // A reload while a report of that kind is already shown.
    val refreshing: Boolean get() = loading && report != null
    val usageRefreshing: Boolean get() = loading && usageReport != null
}
