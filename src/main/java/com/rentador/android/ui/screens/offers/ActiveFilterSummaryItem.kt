/*
 * Shows the active-filter summary card as one lazy-list item and links its per-chip and clear-all
 * callbacks to the offers view model. Each chip reports a string key, and clearing it resets only
 * the matching filter before calling applyFilters. Clear-all resets everything through
 * clearFilters and then applies. Both callbacks are remembered per view model instance, so
 * recompositions reuse the same lambdas.
 */
package com.rentador.android.ui.screens.offers

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import com.rentador.android.R
import com.rentador.android.ui.components.ActiveFilterChipSpec
import com.rentador.android.ui.components.ActiveFilterSummaryCard
import com.rentador.android.ui.viewmodels.OffersViewModel

internal class ActiveFilterSummaryItem(
    private val activeFilters: List<ActiveFilterChipSpec>,
    private val viewModel: OffersViewModel,
) {

    @Composable
    operator fun LazyItemScope.invoke() {
        val title = stringResource(R.string.filters_active_title)
        val clearAllLabel = stringResource(R.string.filters_clear_all)
        // Keys not listed below fall into the empty else branch, so an unknown chip key changes
        // nothing and triggers no applyFilters call.
        val onClearFilter = remember(viewModel) {
            { key: String ->
                when (key) {
                    "condition" -> {
                        viewModel.updateCondition(null)
                        viewModel.applyFilters()
                    }
                    "sort" -> {
                        viewModel.updateSort(null)
                        viewModel.applyFilters()
                    }
                    "year" -> {
                        viewModel.updateYear(null)
                        viewModel.applyFilters()
                    }
                    "month" -> {
                        viewModel.updateMonth(null)
                        viewModel.applyFilters()
                    }
                    "price" -> {
                        viewModel.updatePriceRange(null, null)
                        viewModel.applyFilters()
                    }
                    "itemsPerPage" -> {
                        // Page size is reset to 24, unlike the other filters, which are reset to
                        // null.
                        viewModel.updateItemsPerPage(items = 24)
                        viewModel.applyFilters()
                    }
                    "currency" -> {
                        viewModel.updateCurrency(null)
                        viewModel.applyFilters()
                    }
                    else -> {}
                }
            }
        }
        // Clear-all makes one clearFilters call before applying, rather than clearing each key one
        // at a time.
        val onClearAll = remember(viewModel) {
            {
                viewModel.clearFilters()
                viewModel.applyFilters()
            }
        }
        ActiveFilterSummaryCard(title = title, clearAllLabel = clearAllLabel, activeFilters = activeFilters, onClearFilter = onClearFilter, onClearAll = onClearAll, modifier = Modifier.fillMaxWidth())
    }
}
