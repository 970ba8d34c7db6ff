/*
 * Builds the attention panel, which pairs each account count that needs action with a filter key
 * for the dealer list. Only nonzero counts get a row, and a single message replaces the rows when
 * every count is zero. Rows get a tap action only when canOpenDealers is true.
 */
package com.rentador.android.ui.screens.analytics

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource

import com.rentador.android.R
import com.rentador.android.data.model.BusinessReport

@Composable
internal fun LazyItemScope.AnalyticsAttentionItem(
    report: BusinessReport,
    canOpenDealers: Boolean,
    onOpenDealers: (String) -> Unit,
) {
    // Opens the dealer list for the given filter when the user may do so.
    fun drill(filter: String): (() -> Unit)? =
        if (canOpenDealers) {
            { onOpenDealers(filter) }
        } else {
            null
        }

    Panel {
        Title(stringResource(R.string.business_attention))
        // The list order fixes the row order. Each key is both the filter sent to onOpenDealers
        // and the input to reportingFilterLabel.
        val counts =
            listOf(
                "past_due" to report.accounts.pastDue,
                "non_renewing" to report.accounts.nonRenewing,
                "expiring_7d" to report.accounts.expiring7d,
                "lapsed" to report.accounts.lapsed,
                "unverified" to report.accounts.unverified,
            )
        if (counts.all { it.second == 0 }) {
            Text(stringResource(R.string.business_no_attention), style = MaterialTheme.typography.bodyMedium)
        } else {
            // For example, pastDue 3 and lapsed 1 with the other counts at zero gives two rows,
            // past_due then lapsed.
            counts.filter { it.second > 0 }.forEach { (filter, value) ->
                StatRow(reportingFilterLabel(filter), count(value), drill(filter))
            }
        }
    }
}
