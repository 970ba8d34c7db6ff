/*
 * Builds the search row of the search screen as a lazy-list item: a query field and a filter
 * button side by side, with an overlay beneath that lists either reference suggestions or recent
 * searches. Every user action is forwarded to SearchViewModel, and what is drawn is read back from
 * SearchUiState through the passed-in State. The item itself keeps no state beyond the overlay's
 * scroll position. Most handlers pair focusManager.clearFocus with a call to hideSuggestions, and
 * reference suggestions take priority over recent searches when both lists qualify.
 */
package com.rentador.android.ui.screens.search

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusManager
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp

import com.rentador.android.R
import com.rentador.android.ui.components.ActiveFilterChipSpec
import com.rentador.android.ui.components.FilterActionButton
import com.rentador.android.ui.components.WorkingFeedSearchDismissal
import com.rentador.android.ui.components.WorkingFeedSearchField
import com.rentador.android.ui.components.WorkingFeedSuggestionsOverlay
import com.rentador.android.ui.viewmodels.SearchUiState
import com.rentador.android.ui.viewmodels.SearchViewModel

/**
 * The two State parameters are read through property delegates, so any read of them inside this
 * composable makes it recompose when the UI state or the sheet visibility changes. The sheet flag
 * is only read here.
 */
@Composable
internal fun LazyItemScope.searchItem(
    focusManager: FocusManager,
    viewModel: SearchViewModel,
    searchDismissal: WorkingFeedSearchDismissal,
    activeFilters: List<ActiveFilterChipSpec>,
    uiStateDelegate: State<SearchUiState>,
    createRequestSheetVisibleDelegate: MutableState<Boolean>
) {
    // A delegated read happens at each access, so every use of uiState below sees the value
    // current at that recomposition.
    val uiState by uiStateDelegate
    val createRequestSheetVisible by createRequestSheetVisibleDelegate
                    // The padding is applied before the constraints are measured, so maxWidth is
                    // the parent width minus 32 dp. For example, a 360 dp wide list gives the
                    // overlay a width of 328 dp.
                    BoxWithConstraints(modifier = Modifier.fillMaxWidth().padding(horizontal = 16.dp, vertical = 8.dp)) {
                        // The suggestions overlay is sized to the width available to the search row.
                        val contentWidth = maxWidth
                        Row(
                            modifier = Modifier.fillMaxWidth(),
                            horizontalArrangement = Arrangement.spacedBy(8.dp),
                            verticalAlignment = Alignment.CenterVertically
                        ) {
                            // Typing goes straight to onSearchQueryChange. Clearing empties the
                            // query, hides suggestions and refreshes. Submitting drops focus,
                            // hides suggestions and refreshes but keeps the query. weight(1f) lets
                            // the field take all the row width the filter button leaves, and
                            // anchorModifier ties the field to searchDismissal.
                            WorkingFeedSearchField(
                                query = uiState.searchQuery,
                                onQueryChange = viewModel::onSearchQueryChange,
                                placeholder = stringResource(R.string.search_placeholder),
                                onClear = {
                                    viewModel.onSearchQueryChange("")
                                    viewModel.hideSuggestions()
                                    viewModel.refresh()
                                },
                                onSearch = {
                                    focusManager.clearFocus()
                                    viewModel.hideSuggestions()
                                    viewModel.refresh()
                                },
                                onFocusChanged = viewModel::onSearchFocusChanged,
                                modifier = Modifier
                                    .weight(1f)
                                    .then(searchDismissal.anchorModifier)
                            )
                            // The badge count is the number of active filter chips. Opening the
                            // filters first drops focus, reports the field as unfocused and hides
                            // suggestions, and only then calls toggleFilters(true). The overlay
                            // below also stays closed while uiState.showFilters is true.
                            FilterActionButton(
                                activeCount = activeFilters.size,
                                buttonLabel = stringResource(R.string.search_filters_title),
                                onClick = {
                                    focusManager.clearFocus()
                                    viewModel.onSearchFocusChanged(false)
                                    viewModel.hideSuggestions()
                                    viewModel.toggleFilters(true)
                                }
                            )
                        }
                        // Shown only while neither the filters nor the create-request sheet are open
                        // and there is something to suggest.
                        WorkingFeedSuggestionsOverlay(
                            expanded = !uiState.showFilters &&
                                !createRequestSheetVisible &&
                                (
                                    (uiState.suggestionsVisible && uiState.referenceSuggestions.isNotEmpty()) ||
                                    (uiState.recentSearchesVisible && uiState.recentSearches.isNotEmpty())
                                ),
                            onDismiss = {
                                focusManager.clearFocus()
                                viewModel.onSearchFocusChanged(false)
                                viewModel.hideSuggestions()
                            },
                            modifier = Modifier.width(contentWidth)
                        ) {
                            // This repeats the reference half of the overlay's expanded test, so
                            // the recent-search branch runs only when references do not qualify.
                            // For example, if suggestionsVisible is true but the reference list is
                            // empty, and recentSearchesVisible is true with two entries, the two
                            // recent searches are shown.
                            val showReferenceSuggestions = uiState.suggestionsVisible && uiState.referenceSuggestions.isNotEmpty()
                            if (showReferenceSuggestions) {
                                // Both branches cap the list at 300 dp and scroll past that
                                // height.
                                Column(
                                    modifier = Modifier
                                        .fillMaxWidth()
                                        .heightIn(max = 300.dp)
                                        .verticalScroll(rememberScrollState())
                                ) {
                                    uiState.referenceSuggestions.forEach { reference ->
                                        Row(
                                            modifier = Modifier
                                                .fillMaxWidth()
                                                .clickable {
                                                    // Picking a reference passes only its
                                                    // modelReference, with manufacturerId set to null,
                                                    // and then drops focus. Unlike the recent-search
                                                    // path, it does not call hideSuggestions or
                                                    // onSearchQueryChange here.
                                                    viewModel.useSuggestedReference(
                                                        manufacturerId = null,
                                                        modelId = reference.modelReference
                                                    )
                                                    focusManager.clearFocus()
                                                }
                                                .padding(horizontal = 10.dp, vertical = 8.dp),
                                            horizontalArrangement = Arrangement.SpaceBetween,
                                            verticalAlignment = Alignment.CenterVertically
                                        ) {
                                            // The weighted column takes the row's width, so a long
                                            // title is cut to one line with an ellipsis instead of
                                            // overflowing.
                                            Column(modifier = Modifier.weight(1f)) {
                                                Text(
                                                    text = reference.title,
                                                    maxLines = 1,
                                                    overflow = TextOverflow.Ellipsis
                                                )
                                                // A null subtitle renders as an empty Text, so the
                                                // second line is still laid out under the title.
                                                Text(
                                                    text = reference.subtitle.orEmpty(),
                                                    style = MaterialTheme.typography.labelSmall,
                                                    color = MaterialTheme.colorScheme.onSurfaceVariant
                                                )
                                            }
                                        }
                                    }
                                }
                            } else {
                                // The header row and divider are always drawn in this branch, even
                                // when the recent list is empty.
                                Column(
                                    modifier = Modifier
                                        .fillMaxWidth()
                                        .heightIn(max = 300.dp)
                                        .verticalScroll(rememberScrollState())
                                ) {
                                    Row(
                                        modifier = Modifier.fillMaxWidth().padding(horizontal = 10.dp, vertical = 6.dp),
                                        verticalAlignment = Alignment.CenterVertically,
                                        horizontalArrangement = Arrangement.SpaceBetween
                                    ) {
                                        Text(
                                            text = stringResource(R.string.search_recent_title),
                                            style = MaterialTheme.typography.labelMedium,
                                            color = MaterialTheme.colorScheme.onSurfaceVariant
                                        )
                                        // The clear button appears only when there is something to
                                        // clear, and the same click hides suggestions.
                                        if (uiState.recentSearches.isNotEmpty()) {
                                            TextButton(
                                                onClick = {
                                                    viewModel.clearRecentSearches()
                                                    viewModel.hideSuggestions()
                                                }
                                            ) {
                                                Text(stringResource(R.string.search_clear_recent))
                                            }
                                        }
                                    }
                                    HorizontalDivider()
                                    // Each recent query is one clickable line, limited to a single
                                    // line with an ellipsis, in the order the UI state lists them.
                                    uiState.recentSearches.forEach { recentQuery ->
                                        Text(
                                            text = recentQuery,
                                            modifier = Modifier
                                                .fillMaxWidth()
                                                .clickable {
                                                    // Choosing a recent query writes it into the field,
                                                    // but unlike onSearch it does not call refresh. It
                                                    // hides suggestions, calls
                                                    // setSearchBackBehaviorPrevious and then clears
                                                    // focus.
                                                    viewModel.onSearchQueryChange(recentQuery)
                                                    viewModel.hideSuggestions()
                                                    viewModel.setSearchBackBehaviorPrevious()
                                                    focusManager.clearFocus()
                                                }
                                                .padding(horizontal = 10.dp, vertical = 8.dp),
                                            maxLines = 1,
                                            overflow = TextOverflow.Ellipsis
                                        )
                                    }
                                }
                            }
                        }
                    }
}
