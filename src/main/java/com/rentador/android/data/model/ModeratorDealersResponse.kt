/*
 * Wraps a dealer list; total is not tied to data's size.
 */
package com.rentador.android.data.model

data class ModeratorDealersResponse(
    val success: Boolean,
    val data: List<ModeratorDealer> = emptyList(),
    val total: Int = 0
)
