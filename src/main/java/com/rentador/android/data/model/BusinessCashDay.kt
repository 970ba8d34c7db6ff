/*
 * Holds date, currency and gross, refunds and net amounts as Doubles, all defaulting to empty or
 * zero.
 */
package com.rentador.android.data.model

data class BusinessCashDay(
    val date: String = "",
    val currency: String = "",
    val gross: Double = 0.0,
    val refunds: Double = 0.0,
    val net: Double = 0.0
)
