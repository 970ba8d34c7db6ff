/*
 * Describes a conversion by its source, observation time, staleness flag, basis and per-currency
 * rates.
 */
package com.rentador.android.data.model

data class BusinessConversion(
    val source: String = "",
    val observedAt: String? = null,
    val stale: Boolean = false,
    val basis: String = "",
    val rates: List<BusinessConversionRate> = emptyList(),
)
