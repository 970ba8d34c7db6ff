/*
 * Bundles amounts, a daily series and conversion details under one currency code.
 */
package com.rentador.android.data.model

/**
 * The defaults give currency AED, incomplete, with null amounts.
 */
data class BusinessConsolidatedMoney(
    val currency: String = "AED",
    val complete: Boolean = false,
    val missingCurrencies: List<String> = emptyList(),
    val amounts: BusinessMoney? = null,
    val series: List<BusinessCashDay> = emptyList(),
    val conversion: BusinessConversion = BusinessConversion(),
)
