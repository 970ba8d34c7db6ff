/*
 * Renders the dealer list's pagination row as a lazy-list item, passing the current UI state's
 * total, limit, offset, loaded item count, more-available flag and loading flag along with both
 * page callbacks.
 */
package com.rentador.android.ui.screens.admin

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

import com.rentador.android.ui.viewmodels.DealerRegistrationsUiState

internal class AdminDealersPagination(
    private val state: DealerRegistrationsUiState,
    private val onPreviousPage: () -> Unit,
    private val onNextPage: () -> Unit,
) : @Composable (LazyItemScope) -> Unit {
    @Composable
    override fun invoke(scope: LazyItemScope) {
        AdminPaginationRow(state.total, state.limit, state.offset, state.items.size, onPreviousPage, onNextPage, state.hasMore, state.isLoading)
    }
}
