/*
 * Lazy-list item for the dealer search box that reads the current reference from UI state and
 * routes typing, submit and clear to the view model.
 */
package com.rentador.android.ui.screens.offers

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import androidx.compose.ui.res.stringResource
import com.rentador.android.R
import com.rentador.android.ui.viewmodels.DealerProfileUiState
import com.rentador.android.ui.viewmodels.DealerProfileViewModel

internal class DealerSearchItem(
    private val isRequestsTab: Boolean,
    private val viewModel: DealerProfileViewModel,
    private val uiStateDelegate: State<DealerProfileUiState>,
) {
    @Composable
    operator fun LazyItemScope.invoke() {
        // Reading .value here subscribes this item to UI state, so it recomposes when the
        // reference changes.
        val uiState = uiStateDelegate.value
        DealerSearchInput(
            query = uiState.reference,
            hint = if (isRequestsTab) {
                stringResource(R.string.dealer_profile_search_placeholder_requests)
            } else {
                stringResource(R.string.dealer_profile_search_placeholder)
            },
            onQueryChange = remember(viewModel) {
                { value -> viewModel.onReferenceChange(value) }
            },
            onSearch = remember(viewModel) {
                { viewModel.refresh() }
            },
            onClear = remember(viewModel) {
                {
                    // The reference is emptied first, so refresh is called only after the query
                    // has been cleared.
                    viewModel.onReferenceChange("")
                    viewModel.refresh()
                }
            },
        )
    }
}
