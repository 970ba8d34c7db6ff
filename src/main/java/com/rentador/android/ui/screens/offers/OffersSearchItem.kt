/*
 * Renders the offers list's reference search row and the suggestions overlay below it, and routes
 * every user action to the view model. Collaborators arrive as constructor fields, and the class
 * is invoked as a composable extension on a lazy item scope. The query text is read from uiState,
 * and each edit goes straight to the view model. Clearing, submitting, opening filters and
 * dismissing the overlay all hide suggestions, and clearing and submitting also refresh. Filter
 * panel visibility is shared through filtersVisible, which this row only ever sets to true.
 */
package com.rentador.android.ui.screens.offers

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusManager
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp

import com.rentador.android.R
import com.rentador.android.ui.components.ActiveFilterChipSpec
import com.rentador.android.ui.components.FilterActionButton
import com.rentador.android.ui.components.WorkingFeedMenuState
import com.rentador.android.ui.components.WorkingFeedSearchDismissal
import com.rentador.android.ui.components.WorkingFeedSearchField
import com.rentador.android.ui.components.WorkingFeedSuggestionsOverlay
import com.rentador.android.ui.viewmodels.OffersUiState
import com.rentador.android.ui.viewmodels.OffersViewModel

/**
 * Search item of [OffersScreen]'s list: the reference search field and the filter button in one row, followed by the
 * overlay with reference suggestions or recent searches, sized to the full available width.
 */
internal class OffersSearchItem(
    private val focusManager: FocusManager,
    private val viewModel: OffersViewModel,
    private val searchDismissal: WorkingFeedSearchDismissal,
    private val activeFilters: List<ActiveFilterChipSpec>,
    private val menus: WorkingFeedMenuState,
    private val filtersVisible: MutableState<Boolean>,
    private val uiState: State<OffersUiState>,
) {
    /**
     * Reads uiState.value during composition, so the row recomposes whenever the offers state
     * changes.
     */
    @Composable
    operator fun LazyItemScope.invoke() {
        // BoxWithConstraints exposes maxWidth, which sizes the overlay to the full row width
        // rather than to its own content.
        BoxWithConstraints(modifier = Modifier.fillMaxWidth()) {
            // Each callback below is rebuilt only when an instance it uses is replaced.
            Row(
                horizontalArrangement = Arrangement.spacedBy(8.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                WorkingFeedSearchField(
                    query = uiState.value.reference,
                    onQueryChange = remember(viewModel) { { viewModel.onReferenceChange(it) } },
                    placeholder = stringResource(R.string.working_feed_reference_hint),
                    onClear = remember(viewModel) {
                        {
                            // The reference is emptied first, so the view model already holds the
                            // cleared query when refresh is called two lines below.
                            viewModel.onReferenceChange("")
                            // Hides the suggestion list so it does not stay open for a query that
                            // was just cleared.
                            viewModel.hideSuggestions()
                            viewModel.refresh()
                        }
                    },
                    onSearch = remember(focusManager, viewModel) {
                        {
                            // Dropping focus closes the keyboard before the search runs.
                            focusManager.clearFocus()
                            viewModel.hideSuggestions()
                            viewModel.refresh()
                        }
                    },
                    onFocusChanged = remember(viewModel) { { focused -> viewModel.onReferenceFocusChanged(focused) } },
                    modifier = Modifier.weight(1f).then(searchDismissal.anchorModifier),
                )
                // The badge count is the size of the activeFilters list given to the constructor,
                // not a value read from uiState.
                FilterActionButton(
                    activeCount = activeFilters.size,
                    contentDescription = stringResource(R.string.offers_filters_title),
                    onClick = remember(menus, focusManager, viewModel, filtersVisible) {
                        {
                            // Open menus are closed and focus is dropped so that only the filter
                            // panel stays on screen.
                            menus.close()
                            focusManager.clearFocus()
                            viewModel.hideSuggestions()
                            // This row only opens the panel and never resets the flag.
                            filtersVisible.value = true
                        }
                    },
                )
            }
            // Each source needs both its visibility flag and some entries. For example,
            // suggestionsVisible true with no referenceSuggestions and recentSearchesVisible false
            // gives false, so the overlay stays closed.
            val hasReferenceSuggestions =
                (uiState.value.suggestionsVisible && uiState.value.referenceSuggestions.isNotEmpty()) ||
                    (uiState.value.recentSearchesVisible && uiState.value.recentSearches.isNotEmpty())
            WorkingFeedSuggestionsOverlay(
                expanded = hasReferenceSuggestions,
                onDismiss = remember(focusManager, viewModel) {
                    {
                        // Dismissing hides suggestions without refreshing, so the current results
                        // stay as they are.
                        focusManager.clearFocus()
                        viewModel.hideSuggestions()
                    }
                },
                modifier = Modifier.width(maxWidth),
            ) {
                // The content gets the same focusManager, viewModel and uiState, so it reads the
                // state itself rather than receiving the lists.
                SuggestionsOverlayContent(focusManager, viewModel, uiState)
            }
        }
    }
}
