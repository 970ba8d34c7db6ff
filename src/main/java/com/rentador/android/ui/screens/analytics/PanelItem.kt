/*
 * Wraps PanelContent in Panel so a lazy list can show one panel as one item: either a failure
 * message with an optional retry, or the cash trend of a report. For the trend, the totals,
 * report, currency, consolidated money and showDetails are passed through unchanged. showDetails
 * is the caller's shared MutableState, so writes made inside PanelContent reach the caller.
 */
package com.rentador.android.ui.screens.analytics

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import com.rentador.android.data.model.BusinessConsolidatedMoney
import com.rentador.android.data.model.BusinessMoney
import com.rentador.android.data.model.BusinessReport

@Composable
internal fun LazyItemScope.PanelItem(code: String?, onRetry: () -> Unit) {
    Panel { PanelContent(code, onRetry) }
}

@Composable
internal fun LazyItemScope.PanelItem(
    totals: BusinessMoney?,
    report: BusinessReport,
    currency: String,
    showDetails: MutableState<Boolean>,
    money: BusinessConsolidatedMoney,
) {
    Panel {
        PanelContent(totals, report, currency, showDetails, money)
    }
}
