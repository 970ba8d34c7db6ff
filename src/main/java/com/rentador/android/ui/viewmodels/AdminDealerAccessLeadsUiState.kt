/*
 * Immutable snapshot of one page of dealer access leads: position, search text and status
 * messages.
 */
package com.rentador.android.ui.viewmodels

import com.rentador.android.data.model.AdminDealerAccessLeadItem

data class AdminDealerAccessLeadsUiState(
    val isLoading: Boolean = false,
    val items: List<AdminDealerAccessLeadItem> = emptyList(),
    val total: Int = 0,
    val limit: Int = 25,
    val offset: Int = 0,
    val searchQuery: String = "",
    val error: String? = null,
    val successMessage: String? = null,
) {
    /**
     * True while unseen rows remain, e.g. offset 25 + 10 items < total 40.
     */
    val hasMore: Boolean
        get() = offset + items.size < total
}
