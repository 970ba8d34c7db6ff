/*
 * Holds one immutable snapshot of the offers screen: loaded offers, paging state, search filters,
 * suggestion and recent-search panels, mismatch marks and subscription block details.
 */
package com.rentador.android.ui.viewmodels

import com.rentador.android.data.model.SaleOffer

/**
 * The defaults describe an idle, empty first page of 24 items with no cursor and no filters.
 */
data class OffersUiState(
    val offers: List<SaleOffer> = emptyList(),
    val isLoading: Boolean = false,
    val isLoadingMore: Boolean = false,
    val errorMessage: String? = null,
    val reference: String = "",
    val condition: String? = null,
    val currency: String? = null,
    val month: Int? = null,
    val year: String? = null,
    val minPrice: Double? = null,
    val maxPrice: Double? = null,
    val sort: String? = null,
    val referenceSuggestions: List<OfferReferenceSuggestion> = emptyList(),
    val suggestionsVisible: Boolean = false,
    val recentSearches: List<String> = emptyList(),
    val recentSearchesVisible: Boolean = false,
    val itemsPerPage: Int = 24,
    val hasMore: Boolean = false,
    val nextCursor: String? = null,
    val showFilters: Boolean = false,
    val mismatchMarkedOfferIds: Set<String> = emptySet(),
    val mismatchPendingOfferIds: Set<String> = emptySet(),
    val mismatchNotice: String? = null,
    val subscriptionBlocked: Boolean = false,
    val subscriptionBlockMessage: String? = null,
    val subscriptionStatus: String? = null,
    val subscriptionExpiresAt: String? = null
) {
    /**
     * These body properties are not constructor parameters, so equals, hashCode and toString
     * ignore them, but each copy recomputes them from its fields.
     */
    val error: String? = errorMessage
    val notice: String? = mismatchNotice
    val subscriptionGuardMessage: String? = subscriptionBlockMessage
}
