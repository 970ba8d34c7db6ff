/*
 * Renders the summary card of active filters as one lazy-list item and turns its clear actions
 * into SearchViewModel calls. Each clear path first changes filter state on the view model and
 * then calls applyFilters, so the same update-then-apply order holds for a single chip and for
 * clearing all.
 */
package com.rentador.android.ui.screens.search

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp

import com.rentador.android.R
import com.rentador.android.ui.components.ActiveFilterChipSpec
import com.rentador.android.ui.components.ActiveFilterSummaryCard
import com.rentador.android.ui.viewmodels.SearchViewModel

/**
 * Takes chip specs already built by the caller, so which chips appear and in what order comes
 * straight from that list. The card fills the width less 16 dp of padding on each side.
 */
@Composable
internal fun LazyItemScope.activeFiltersItem(
    activeFilters: List<ActiveFilterChipSpec>,
    viewModel: SearchViewModel
) {
                    ActiveFilterSummaryCard(
                        title = stringResource(R.string.filters_active_title),
                        clearAllLabel = stringResource(R.string.filters_clear_all),
                        activeFilters = activeFilters,
                        onClearFilter = { key ->
                            when (key) {
                                "countryRegion" -> {
                                    // Chip keys are matched as literal strings, and only
                                    // "countryRegion" and "itemsPerPage" are handled, so clearing
                                    // a chip with any other key does nothing. Here the region
                                    // filter is set to an empty string before the filters are
                                    // reapplied.
                                    viewModel.updateCountryRegionFilter("")
                                    viewModel.applyFilters()
                                }
                                "itemsPerPage" -> {
                                    // The page size is set to 24, then applyFilters runs as in the
                                    // other branch.
                                    viewModel.updateItemsPerPage(24)
                                    viewModel.applyFilters()
                                }
                            }
                        },
                        onClearAll = {
                            viewModel.resetFilters()
                            viewModel.applyFilters()
                        },
                        modifier = Modifier
                            .fillMaxWidth()
                            .padding(horizontal = 16.dp)
                    )
}
