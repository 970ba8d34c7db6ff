/*
 * Renders a lazy-list panel of recent usage: a title, a muted line giving the report's as-of time,
 * then a side-by-side pair of metrics for today and the last seven days.
 */
package com.rentador.android.ui.screens.analytics

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource

import com.rentador.android.R
import com.rentador.android.data.model.BusinessReport

internal class RecentActivityPanelItem(
    private val report: BusinessReport,
) {
    @Composable
    operator fun LazyItemScope.invoke() {
        Panel {
            Title(stringResource(R.string.business_recent_activity))
            // report.asOf goes through updated before it fills the as-of string, so the panel
            // shows that result and not the raw value.
            val asOf = updated(report.asOf)
            Text(
                text = stringResource(R.string.business_current_as_of, asOf),
                style = MaterialTheme.typography.bodySmall,
                color = MaterialTheme.colorScheme.onSurfaceVariant,
            )
            // Each metric passes a usage counter through count and gives an empty string as its
            // third argument.
            MetricPair(
                first = {
                    Metric(
                        stringResource(R.string.business_today),
                        count(report.usage.today),
                        "",
                    )
                },
                second = {
                    Metric(
                        stringResource(R.string.business_last_7),
                        count(report.usage.last7Days),
                        "",
                    )
                },
            )
        }
    }
}
