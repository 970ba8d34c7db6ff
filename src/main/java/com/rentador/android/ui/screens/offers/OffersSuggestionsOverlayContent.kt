/*
 * Chooses what the search overlay column shows: reference suggestions while they are flagged
 * visible and the list is non-empty, otherwise the recent searches. Picking an item in either
 * panel clears focus and then passes the item to the view model. Removing one recent search or
 * clearing them all goes straight to the view model.
 */
package com.rentador.android.ui.screens.offers

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import androidx.compose.ui.focus.FocusManager

import com.rentador.android.ui.viewmodels.OffersUiState
import com.rentador.android.ui.viewmodels.OffersViewModel

class OffersSuggestionsOverlayContent(
    private val focusManager: FocusManager,
    private val viewModel: OffersViewModel,
    private val uiState: State<OffersUiState>,
) {
    @Composable
    operator fun ColumnScope.invoke() {
        // A visible flag with an empty suggestion list, for example when nothing matches, still
        // falls through to the recent searches.
        if (uiState.value.suggestionsVisible && uiState.value.referenceSuggestions.isNotEmpty()) {
            // Callbacks are remembered against focusManager and viewModel, so they are rebuilt
            // only when one of those changes.
            OffersSuggestionsPanel(
                suggestions = uiState.value.referenceSuggestions,
                onSuggestionSelected = remember(focusManager, viewModel) {
                    { suggestion ->
                        focusManager.clearFocus()
                        viewModel.selectSuggestion(suggestion)
                    }
                },
            )
        } else {
            OffersRecentSearchesPanel(
                searches = uiState.value.recentSearches,
                onSearchSelected = remember(focusManager, viewModel) {
                    { search ->
                        focusManager.clearFocus()
                        viewModel.selectRecentSearch(search)
                    }
                },
                onRemoveSearch = remember(viewModel) { { search -> viewModel.removeRecentSearch(search) } },
                onClearAll = remember(viewModel) { { viewModel.clearRecentSearches() } },
            )
        }
    }
}
