package com.rentador.android.ui.screens.offers

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composer
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.sourceInformation
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import com.rentador.android.R
import com.rentador.android.ui.components.ActiveFilterChipSpec
import com.rentador.android.ui.components.ActiveFilterSummaryCard
import com.rentador.android.ui.viewmodels.OffersViewModel

/**
 * Lazy-list item showing the active filter chips, with a clear action per chip and one to clear
 * all, both routed to viewModel.
 */
internal class ActiveFilterSummaryItem(
    private val activeFilters: List<ActiveFilterChipSpec>,
    private val viewModel: OffersViewModel,
) : Function3<LazyItemScope, Composer, Int, Unit> {

    override fun invoke(scope: LazyItemScope, composer: Composer, changed: Int) {
        var dirty = changed
        sourceInformation(composer, "C364@16278L50,365@16375L47,367@16522L988,383@17557L157,363@16213L1599:OffersScreen.kt#fz91n3")
        // The body is skipped only when the change flags report nothing new and the composer
        // allows skipping; otherwise the card is rebuilt.
        if ((dirty and 0x11) == 16 && composer.skipping) {
            composer.skipToGroupEnd()
        } else {
            if (isTraceInProgress()) {
                traceEventStart(436976493, dirty, -1, "com.rentador.android.ui.screens.offers.OffersScreen.<anonymous>.<anonymous>.<anonymous>.<anonymous>.<anonymous> (OffersScreen.kt:363)")
            }
            val title = stringResource(R.string.filters_active_title, composer, 0)
            val clearAllLabel = stringResource(R.string.filters_clear_all, composer, 0)
            composer.startReplaceGroup(2125490073)
            sourceInformation(composer, "CC(remember):OffersScreen.kt#9igjgp")
            // The chip callback is rebuilt only when the viewModel instance changes, so the card
            // gets the same lambda across recompositions.
            val changedInstance = composer.changedInstance(viewModel)
            var onClearFilter = composer.rememberedValue()
            if (changedInstance || onClearFilter === Composer.Empty) {
                // Each known key resets one filter and then reapplies. Price clears both bounds at
                // once. An unknown key does nothing and triggers no reload.
                onClearFilter = { key: String ->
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
                            // Page size goes back to 24 rather than null, so clearing this chip
                            // restores a fixed page size instead of unsetting it.
                            viewModel.updateItemsPerPage(itemsPerPage = 24)
                            viewModel.applyFilters()
                        }
                        "currency" -> {
                            viewModel.updateCurrency(null)
                            viewModel.applyFilters()
                        }
                        else -> {}
                    }
                }
                composer.updateRememberedValue(onClearFilter)
            }
            composer.endReplaceGroup()
            composer.startReplaceGroup(2125522362)
            sourceInformation(composer, "CC(remember):OffersScreen.kt#9igjgp")
            val changedInstance1 = composer.changedInstance(viewModel)
            var onClearAll = composer.rememberedValue()
            // Cached like the chip callback above. applyFilters runs after clearFilters, matching
            // the order in every chip branch.
            if (changedInstance1 || onClearAll === Composer.Empty) {
                onClearAll = {
                    viewModel.clearFilters()
                    viewModel.applyFilters()
                }
                composer.updateRememberedValue(onClearAll)
            }
            composer.endReplaceGroup()
            ActiveFilterSummaryCard(title = title, clearAllLabel = clearAllLabel, activeFilters = this@ActiveFilterSummaryItem.activeFilters, onClearFilter = onClearFilter as (String) -> Unit, onClearAll = onClearAll as () -> Unit, modifier = Modifier.fillMaxWidth(), composer, 196608, 0)
            if (isTraceInProgress()) {
                traceEventEnd()
            }
        }
    }
}
