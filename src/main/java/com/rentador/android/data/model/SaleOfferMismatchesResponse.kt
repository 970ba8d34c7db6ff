/*
 * Wraps one page of mismatch items, positioned by limit and offset.
 */
package com.rentador.android.data.model

data class SaleOfferMismatchesResponse(
    val success: Boolean,
    val data: List<SaleOfferMismatchItem>,
    val total: Int,
    val limit: Int,
    val offset: Int,
    val message: String? = null
)
