/*
 * Immutable screen state for a paged list of sale-offer mismatch items.
 */
package com.rentador.android.ui.viewmodels

import com.rentador.android.data.model.SaleOfferMismatchItem

data class AdminMismatchesUiState(
    val isLoading: Boolean = false,
    val items: List<SaleOfferMismatchItem> = emptyList(),
    val total: Int = 0,
    val offset: Int = 0,
    val hasMore: Boolean = false,
    val errorMessage: String? = null,
) {
    /**
     * error copies errorMessage once, when the object is built.
     */
    val error: String? = errorMessage
}
