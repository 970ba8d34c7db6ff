/*
 * Chart result: the chosen interval and its ordered buckets, empty for invalid ranges.
 */
package com.rentador.android.ui.screens.analytics

data class ReportChart(
    val interval: ChartInterval,
    val buckets: List<ChartBucket>
)
