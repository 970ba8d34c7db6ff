/*
 * Holds activity counts for today and the last 7 and 30 days, plus a count for each named step and
 * a daily series.
 */
package com.rentador.android.data.model

/**
 * Every count defaults to zero, the series to empty and firstRecordedDay to null, so a no-argument
 * instance reads as no recorded activity.
 */
data class BusinessUsage(
    val today: Int = 0,
    val last7Days: Int = 0,
    val last30Days: Int = 0,
    val periodActive: Int = 0,
    val searched: Int = 0,
    val viewedOffers: Int = 0,
    val hitPaywall: Int = 0,
    val openedBilling: Int = 0,
    val startedCheckout: Int = 0,
    val firstRecordedDay: String? = null,
    val series: List<BusinessActivityDay> = emptyList()
)
