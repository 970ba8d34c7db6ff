/*
 * One chart bar: a date span, both ends inclusive, with its total or daily average.
 */
package com.rentador.android.ui.screens.analytics

import java.time.LocalDate

data class ChartBucket(
    val from: LocalDate,
    val to: LocalDate,
    val value: Double
)
