/*
 * Snapshot of search screen state: results with cursor paging, loading flags, query suggestions,
 * recent searches, filters and subscription blocking; defaults describe an idle, empty screen
 * showing 24 items per page.
 */
package com.rentador.android.ui.viewmodels

import com.rentador.android.data.model.SearchOffer

data class SearchUiState(
    val offers: List<SearchOffer> = emptyList(),
    val isLoading: Boolean = false,
    val isLoadingMore: Boolean = false,
    val error: String? = null,
    val searchQuery: String = "",
    val referenceSuggestions: List<OfferReferenceSuggestion> = emptyList(),
    val suggestionsVisible: Boolean = false,
    val itemsPerPage: Int = 24,
    val total: Int? = null,
    val hasMore: Boolean = false,
    val nextCursor: String? = null,
    val recentSearches: List<String> = emptyList(),
    val showRecentSearches: Boolean = false,
    val showFilters: Boolean = false,
    val countryRegionFilter: String = "",
    val subscriptionBlocked: Boolean = false,
    val subscriptionMessage: String? = null,
    val subscriptionStatus: String? = null,
    val subscriptionExpiresAt: String? = null
) {
    /**
     * Body properties are set when the object is constructed, and copy() builds a new object, so
     * these stay in step with their constructor fields.
     */
    val recentSearchesVisible: Boolean = showRecentSearches
    /**
     * Mirrors subscriptionMessage whether or not subscriptionBlocked is set.
     */
    val subscriptionGuardMessage: String? = subscriptionMessage
}
