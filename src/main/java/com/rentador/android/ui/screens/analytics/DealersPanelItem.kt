/*
 * Wraps the dealers subscription summary in a Panel for one lazy-list item. Each time Content
 * composes it builds a fresh DealersPanelContent from its constructor values and hands the panel
 * body to it.
 */
package com.rentador.android.ui.screens.analytics

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import com.rentador.android.data.model.BusinessMoney
import com.rentador.android.data.model.BusinessReport

internal class DealersPanelItem(
    private val report: BusinessReport,
    private val totals: BusinessMoney?,
    private val currency: String,
    private val showDetails: MutableState<Boolean>,
    private val canOpenDealers: Boolean,
    private val onOpenDealers: (String) -> Unit,
) {
    @Composable
    fun LazyItemScope.Content() {
        Panel {
            // with supplies DealersPanelContent as the receiver of Content, and the ColumnScope
            // that Content extends comes from the Panel block.
            with(DealersPanelContent(report, totals, currency, showDetails, canOpenDealers, onOpenDealers)) {
                Content()
            }
        }
    }
}
