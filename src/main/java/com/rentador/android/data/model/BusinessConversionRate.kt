/*
 * Pairs a currency code with a rate that may be null.
 */
package com.rentador.android.data.model

data class BusinessConversionRate(
    val currency: String = "",
    val rate: Double? = null,
)
