/*
 * Wraps a batch of sale offers with both page-based and cursor-based paging fields.
 */
package com.rentador.android.data.model

data class SaleOffersResponse(
    val success: Boolean = true,
    val data: List<SaleOffer>,
    val total: Int?,
    val count: Int,
    val page: Int?,
    val totalPages: Int?,
    val hasMore: Boolean = false,
    val nextCursor: String? = null
)
