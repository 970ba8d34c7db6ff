/*
 * Referrer plus referred dealers and a total, defaulting to empty and zero.
 */
package com.rentador.android.data.model

data class ModeratorReferralDetail(
    val referrer: ModeratorDealer,
    val referredDealers: List<ModeratorDealer> = emptyList(),
    val total: Int = 0,
)
