/*
 * Usage counts over several periods plus a daily series; the defaults give zeros, a null first day
 * and an empty series.
 */
package com.rentador.android.data.model

data class NonfinancialUsage(
    val today: Int = 0,
    val last7Days: Int = 0,
    val last30Days: Int = 0,
    val periodActive: Int = 0,
    val searched: Int = 0,
    val viewedOffers: Int = 0,
    val firstRecordedDay: String? = null,
    val series: List<BusinessActivityDay> = emptyList(),
)
