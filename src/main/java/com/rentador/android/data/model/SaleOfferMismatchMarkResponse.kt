/*
 * Pairs a success flag with a nullable result and a nullable message.
 */
package com.rentador.android.data.model

data class SaleOfferMismatchMarkResponse(
    val success: Boolean,
    val data: SaleOfferMismatchMarkResult?,
    val message: String?
)
