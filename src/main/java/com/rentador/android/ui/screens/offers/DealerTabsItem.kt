/*
 * Lazy-list item that shows the dealer content tabs, highlights the active tab from UI state and
 * passes tab picks to the view model.
 */
package com.rentador.android.ui.screens.offers

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import com.rentador.android.ui.viewmodels.DealerProfileTab
import com.rentador.android.ui.viewmodels.DealerProfileUiState
import com.rentador.android.ui.viewmodels.DealerProfileViewModel

internal class DealerTabsItem(
    private val viewModel: DealerProfileViewModel,
    private val uiStateDelegate: State<DealerProfileUiState>,
) {
    @Composable
    operator fun LazyItemScope.invoke() {
        // Reading the state value inside the composable ties recomposition to UI state updates.
        val uiState = uiStateDelegate.value
        DealerContentTabs(
            activeTab = uiState.activeTab,
            onTabChange = remember(viewModel) {
                { tab: DealerProfileTab -> viewModel.setActiveTab(tab) }
            },
        )
    }
}
