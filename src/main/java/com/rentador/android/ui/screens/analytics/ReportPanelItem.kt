/*
 * Holds one business report and the analytics state and, when invoked in a lazy list item scope,
 * renders a single Panel built from ReportPanelContent over both.
 */
package com.rentador.android.ui.screens.analytics

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

import com.rentador.android.data.model.BusinessReport
import com.rentador.android.ui.viewmodels.BusinessAnalyticsState

internal class ReportPanelItem(
    private val report: BusinessReport,
    private val state: BusinessAnalyticsState,
) {
    @Composable
    operator fun LazyItemScope.invoke() {
        Panel(ReportPanelContent(report = report, state = state))
    }
}
