/*
 * Wraps a single-dealer reply; data defaults to null whatever success holds.
 */
package com.rentador.android.data.model

data class ModeratorDealerResponse(
    val success: Boolean,
    val data: ModeratorDealer? = null
)
