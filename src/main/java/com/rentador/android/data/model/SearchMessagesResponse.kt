package com.rentador.android.data.model

/**
 * Response model for comprehensive messages search
 */
data class SearchMessagesResponse(
    val success: Boolean = true,
    val data: List<SearchMessage>,
    val total: Int? = null,
    val count: Int,
    val page: Int? = null,
    val totalPages: Int? = null,
    val hasMore: Boolean = false,
    val nextCursor: String? = null
)
