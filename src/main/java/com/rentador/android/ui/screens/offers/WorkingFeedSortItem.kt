/*
 * Shows the working-feed sort menu as a lazy-list item. It reads the current sort and currency
 * from UI state on each recomposition, and currency is passed as the menu's count label. A
 * selection goes through selectSort, which changes the view model only when the chosen code
 * differs from the current sort.
 */
package com.rentador.android.ui.screens.offers

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.runtime.State
import androidx.compose.ui.Modifier
import com.rentador.android.ui.components.WorkingFeedMenuState
import com.rentador.android.ui.components.WorkingFeedSortMenu
import com.rentador.android.ui.viewmodels.OffersUiState
import com.rentador.android.ui.viewmodels.OffersViewModel

internal class WorkingFeedSortItem(
    private val menus: WorkingFeedMenuState,
    private val uiStateDelegate: State<OffersUiState>,
    private val viewModel: OffersViewModel,
) {

    @Composable
    operator fun LazyItemScope.invoke() {
        val sort = uiStateDelegate.value.sort
        val currency = uiStateDelegate.value.currency
        // The lambda reads uiStateDelegate when it is called, not when it is created. Keying on
        // the state object therefore never leaves it holding a stale sort value.
        val onSelect = remember(uiStateDelegate, viewModel) {
            { code: String? -> selectSort(viewModel, uiStateDelegate, code) }
        }
        WorkingFeedSortMenu(sort = sort, countLabel = currency, menuState = menus, onSelect = onSelect, modifier = Modifier)
    }

    companion object {

        @JvmStatic
        private fun selectSort(viewModel: OffersViewModel, uiStateDelegate: State<OffersUiState>, code: String?) {
            // A repeated choice does nothing: current "price" with code "price", or null with
            // null, makes no calls. A different code updates the sort, hides suggestions and then
            // applies the filters, in that order.
            if (code != uiStateDelegate.value.sort) {
                viewModel.updateSort(code)
                viewModel.hideSuggestions()
                viewModel.applyFilters()
            }
        }
    }
}
