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
    val usageOnly: Boolean = false,
    val loading: Boolean = false,
    val errorCode: String? = null,
    val period: AnalyticsPeriod = AnalyticsPeriod.DAYS_30,
    val from: String = LocalDate.now(ZoneOffset.UTC).minusDays(29).toString(),
    val to: String = LocalDate.now(ZoneOffset.UTC).toString(),
)
