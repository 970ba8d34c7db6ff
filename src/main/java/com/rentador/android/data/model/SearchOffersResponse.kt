package com.rentador.android.data.model

/**
 * Response model for offers search API
 */
data class SearchOffersResponse(
    val success: Boolean = true,
    val data: List<SearchOffer>,
    val total: Int? = null,
    val count: Int,
    val page: Int? = null,
    val totalPages: Int? = null,
    val hasMore: Boolean = false,
    val nextCursor: String? = null
)
