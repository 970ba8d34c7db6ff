/*
 * Describes a report's date span, defaulting to thirty days in UTC.
 */
package com.rentador.android.data.model

data class BusinessReportRange(
    val from: String = "",
    val to: String = "",
    val timezone: String = "UTC",
    val days: Int = 30,
)
