/*
 * Groups money figures with their currency code into one immutable value with structural equality
 * and copy.
 */
package com.rentador.android.data.model

/**
 * Every field has a default, so a no-argument instance is valid; the nullable fields keep a
 * missing value apart from zero.
 */
data class BusinessMoney(
    val currency: String = "",
    val gross: Double = 0.0,
    val refunds: Double = 0.0,
    val net: Double = 0.0,
    val previousNet: Double = 0.0,
    val allTimeGross: Double = 0.0,
    val allTimeRefunds: Double = 0.0,
    val allTimeNet: Double = 0.0,
    val mrr: Double = 0.0,
    val arr: Double = 0.0,
    val arpa: Double? = null,
    val payers: Int = 0,
    val atRiskMrr: Double = 0.0,
    val realizedLtv: Double? = null,
    val averageMonthlyCash: Double? = null,
)
