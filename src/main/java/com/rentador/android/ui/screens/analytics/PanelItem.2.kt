/*
 * Renders one lazy-list item as a Panel whose body is PanelContent. The totals, report, currency,
 * consolidated money and showDetails are passed through unchanged. showDetails is the caller's
 * shared MutableState, so writes made inside PanelContent reach the caller.
 */
package com.rentador.android.ui.screens.analytics

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import com.rentador.android.data.model.BusinessConsolidatedMoney
import com.rentador.android.data.model.BusinessMoney
import com.rentador.android.data.model.BusinessReport

private class PanelItem(
    private val totals: BusinessMoney?,
    private val report: BusinessReport,
    private val currency: String,
    private val showDetails: MutableState<Boolean>,
    private val money: BusinessConsolidatedMoney,
) {
    @Composable
    fun LazyItemScope.Content() {
        Panel {
            PanelContent(totals, report, currency, showDetails, money)
        }
    }
}
