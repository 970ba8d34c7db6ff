/*
 * Maps the leads UI state onto an `AdminPaginationRow` inside a lazy list item, passing the paging
 * numbers and both page callbacks through unchanged.
 */
package com.rentador.android.ui.screens.admin

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import com.rentador.android.ui.viewmodels.AdminDealerAccessLeadsUiState

internal class AdminDealerAccessLeadsPagination(
  private val state: AdminDealerAccessLeadsUiState,
  private val onPreviousPage: () -> Unit,
  private val onNextPage: () -> Unit,
) {
  @Composable
  operator fun LazyItemScope.invoke() {
    // `visibleCount` is the size of the currently loaded items list, while total, limit and offset
    // are read from the state as given.
    AdminPaginationRow(
      total = state.total,
      limit = state.limit,
      offset = state.offset,
      visibleCount = state.items.size,
      onPreviousPage = onPreviousPage,
      onNextPage = onNextPage,
      hasMore = state.hasMore,
      isLoading = state.isLoading,
    )
  }
}
