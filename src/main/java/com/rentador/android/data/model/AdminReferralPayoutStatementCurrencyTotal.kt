/*
 * One currency's gross, payout and item-count totals, all defaulting to zero.
 */
package com.rentador.android.data.model

data class AdminReferralPayoutStatementCurrencyTotal(
    val currency: String,
    val grossAmount: Double = 0.0,
    val payoutAmount: Double = 0.0,
    val itemCount: Int = 0
)
