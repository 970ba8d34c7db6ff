/*
 * Wraps suggestion results with their count; success defaults to true.
 */
package com.rentador.android.data.model

data class SaleOfferSuggestionsResponse(
    val success: Boolean = true,
    val data: List<SaleOfferSuggestion>,
    val count: Int
)
