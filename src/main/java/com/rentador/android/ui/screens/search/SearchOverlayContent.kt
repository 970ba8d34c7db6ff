/*
 * Picks one of two overlay panels from the current search UI state and builds their callbacks over
 * the shared view model and focus manager. Selecting either a reference suggestion or a recent
 * search clears focus first and then hands the item to the view model, while removal and clearing
 * go through the small handler classes.
 */
package com.rentador.android.ui.screens.search

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import androidx.compose.ui.focus.FocusManager
import com.rentador.android.ui.viewmodels.OfferReferenceSuggestion
import com.rentador.android.ui.viewmodels.SearchUiState
import com.rentador.android.ui.viewmodels.SearchViewModel

// Shows reference suggestions while they are visible and non-empty, otherwise the recent searches.
@Composable
fun ColumnScope.SearchOverlayContent(
    uiState: State<SearchUiState>,
    focusManager: FocusManager,
    viewModel: SearchViewModel,
) {
    // Both conditions must hold; with suggestions visible but an empty list, the recent searches
    // panel is shown instead.
    if (uiState.value.suggestionsVisible && uiState.value.referenceSuggestions.isNotEmpty()) {
        // Keying remember on focusManager and viewModel keeps the same lambda across
        // recompositions until either one changes.
        SearchSuggestionsPanel(
            suggestions = uiState.value.referenceSuggestions,
            onSelect = remember(focusManager, viewModel) {
                { item: OfferReferenceSuggestion ->
                    focusManager.clearFocus()
                    viewModel.selectSuggestion(item)
                }
            },
        )
    } else {
        // The remove and clear handlers are remembered per view model, so recompositions reuse the
        // same instances.
        SearchRecentSearchesPanel(
            recentSearches = uiState.value.recentSearches,
            onSelectRecentSearch = remember(focusManager, viewModel) {
                { item: String ->
                    focusManager.clearFocus()
                    viewModel.selectRecentSearch(item)
                }
            },
            onRemoveRecentSearch = remember(viewModel) { RemoveRecentSearchHandler(viewModel) },
            onClearRecentSearches = remember(viewModel) { ClearRecentSearchesHandler(viewModel) },
        )
    }
}
