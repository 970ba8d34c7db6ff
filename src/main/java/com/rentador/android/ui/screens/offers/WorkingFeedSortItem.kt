package com.rentador.android.ui.screens.offers

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composer
import androidx.compose.runtime.State
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.sourceInformation
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart
import androidx.compose.ui.Modifier
import com.rentador.android.ui.components.WorkingFeedMenuState
import com.rentador.android.ui.components.WorkingFeedSortMenu
import com.rentador.android.ui.viewmodels.OffersUiState
import com.rentador.android.ui.viewmodels.OffersViewModel

/**
 * Lazy-list item hosting the sort menu. Sort and currency are read from the UI state on every
 * composition.
 */
internal class WorkingFeedSortItem(
    private val menus: WorkingFeedMenuState,
    private val uiStateDelegate: State<OffersUiState>,
    private val viewModel: OffersViewModel,
) : Function3<LazyItemScope, Composer, Int, Unit> {

    override fun invoke(scope: LazyItemScope, composer: Composer, changed: Int) {
        var dirty = changed
        sourceInformation(composer, "C393@17975L167,393@17905L238:OffersScreen.kt#fz91n3")
        if ((dirty and 0x11) == 16 && composer.skipping) {
            composer.skipToGroupEnd()
        } else {
            if (isTraceInProgress()) {
                traceEventStart(1026060528, dirty, -1, "com.rentador.android.ui.screens.offers.OffersScreen.<anonymous>.<anonymous>.<anonymous>.<anonymous>.<anonymous> (OffersScreen.kt:393)")
            }
            val sort = this@WorkingFeedSortItem.uiStateDelegate.value.sort
            val currency = this@WorkingFeedSortItem.uiStateDelegate.value.currency
            composer.startReplaceGroup(2125535748)
            sourceInformation(composer, "CC(remember):OffersScreen.kt#9igjgp")
            // Rebuilt when either the state holder or the viewModel changes, since selectSort
            // reads both.
            val invalid = composer.changed(uiStateDelegate) or composer.changedInstance(viewModel)
            var onSelect = composer.rememberedValue()
            if (invalid || onSelect === Composer.Empty) {
                onSelect = { code: String -> selectSort(viewModel, uiStateDelegate, code) }
                composer.updateRememberedValue(onSelect)
            }
            composer.endReplaceGroup()
            WorkingFeedSortMenu(sort = sort, currency = currency, menus = this@WorkingFeedSortItem.menus, onSortSelected = onSelect as (String) -> Unit, modifier = Modifier, composer, 0, 16)
            if (isTraceInProgress()) {
                traceEventEnd()
            }
        }
    }

    companion object {

        @JvmStatic
        private fun selectSort(viewModel: OffersViewModel, uiStateDelegate: State<OffersUiState>, code: String) {
            // Picking the sort that is already active does nothing: no update, no hiding of
            // suggestions, no reload. The check reads the state at tap time, not a value captured
            // at composition.
            if (code != uiStateDelegate.value.sort) {
                viewModel.updateSort(code)
                viewModel.hideSuggestions()
                viewModel.applyFilters()
            }
        }
    }
}
