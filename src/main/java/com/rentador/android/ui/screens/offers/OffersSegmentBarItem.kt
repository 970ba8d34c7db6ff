package com.rentador.android.ui.screens.offers

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember

import com.rentador.android.ui.viewmodels.OffersViewModel

/**
 * Segment bar item of [OffersScreen]'s list. Selecting a segment stores it as the active tab, sets the matching
 * condition filter on [viewModel] and applies the filters.
 */
internal class OffersSegmentBarItem(
    private val activeTab: MutableState<SellTab>,
    private val viewModel: OffersViewModel,
) {
    @Composable
    operator fun LazyItemScope.invoke() {
        // onSelect is rebuilt only when viewModel or activeTab is replaced.
        OffersSegmentBar(
            activeTab = activeTab.value,
            onSelect = remember(viewModel, activeTab) {
                { tab ->
                    activeTab.value = tab
                    // ALL_ON_SELL clears the condition filter with null; NEW and USED set "new"
                    // and "used".
                    when (tab) {
                        SellTab.ALL_ON_SELL -> viewModel.updateCondition(null)
                        SellTab.NEW -> viewModel.updateCondition("new")
                        SellTab.USED -> viewModel.updateCondition("used")
                    }
                    // Filters are applied after the condition is set, so choosing a segment
                    // reloads at once.
                    viewModel.applyFilters()
                }
            },
        )
    }
}
