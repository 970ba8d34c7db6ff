/*
 * Shows the usage panel for one report: a title, the period's active count in large text, a
 * definition line, a chart of daily active values, and an optional drill-down button. The chart
 * data is built from `report.usage.series` and cached for each report, and the button appears only
 * when `drill` returns a handler.
 */
package com.rentador.android.ui.screens.analytics

import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.rentador.android.R
import com.rentador.android.data.model.BusinessReport

@Composable
internal fun LazyItemScope.AnalyticsPanelItem(
    report: BusinessReport,
    canOpenDealers: Boolean,
    onOpenDealers: (String) -> Unit,
) {
    Panel {
        Title(stringResource(R.string.business_period_active))
        Text(count(report.usage.periodActive), fontSize = 36.sp, fontWeight = FontWeight.SemiBold, lineHeight = 42.sp)
        Text(stringResource(R.string.business_usage_definition), style = MaterialTheme.typography.bodySmall)
        // Keyed on `report`, so the map is rebuilt only when a new report arrives. If the series
        // has a repeated date, `associate` keeps the last entry for it.
        val series = remember(report) {
            report.usage.series.associate { it.date to it.active.toDouble() }
        }
        AnalyticsChart(report.range, series, "", false)
        // When `drill` returns null, no button is shown; otherwise its result becomes the button's
        // click handler.
        drill(canOpenDealers, onOpenDealers, "active_period")?.let {
            TextButton(onClick = it, contentPadding = PaddingValues(0.dp)) {
                Text(stringResource(R.string.business_active_period_drill), style = MaterialTheme.typography.labelSmall)
            }
        }
    }
}
