/*
 * Lays out the current-subscriptions panel body as a fixed column: a title, an as-of line, an MRR
 * and paid metric pair, ARR, ARPA and trial rows, then optional lifetime paid-share lines. Totals
 * may be null and supply every money figure, while account counts and lifetime data come from the
 * report. Click actions come from drill, which gets canOpenDealers, onOpenDealers and a key naming
 * the account group.
 */
package com.rentador.android.ui.screens.analytics

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.res.stringResource
import com.rentador.android.R
import com.rentador.android.data.model.BusinessMoney
import com.rentador.android.data.model.BusinessReport

internal class DealersPanelContent(
    private val report: BusinessReport,
    private val totals: BusinessMoney?,
    private val currency: String,
    private val showDetails: MutableState<Boolean>,
    private val canOpenDealers: Boolean,
    private val onOpenDealers: (String) -> Unit,
) {
    @Composable
    fun ColumnScope.Content() {
        Title(stringResource(R.string.business_current_subscriptions))
        Text(
            text = stringResource(R.string.business_current_as_of, updated(report.asOf)),
            color = MaterialTheme.colorScheme.onSurfaceVariant,
            style = MaterialTheme.typography.bodySmall,
        )
        // Tapping the MRR side sets showDetails, and the paid side uses drill with the "paid" key.
        MetricPair(
            first = { TotalsMrrMetric(totals, currency, showDetails).Content() },
            second = { PaidMetric(report, canOpenDealers, onOpenDealers).Content() },
            protected = listOf(amount(totals?.mrr)),
        )
        StatRow(
            stringResource(R.string.business_arr_short),
            "${amount(totals?.arr)} $currency",
        )
        StatRow(
            stringResource(R.string.business_arpa_short),
            "${amount(totals?.arpa)} $currency",
        )
        StatRow(
            stringResource(R.string.business_trial),
            count(report.accounts.trial),
            click = drill(canOpenDealers, onOpenDealers, "trial"),
        )
        // When lifetime is null, both the paid-share row and the retention hint are left out. With
        // 12 paid accounts and 40 recorded payers, the row shows count(12), a slash, count(40),
        // then percent(currentPaidShare).
        report.lifetime?.let {
            StatRow(
                stringResource(R.string.business_paid_share),
                "${count(report.accounts.paid)} / ${count(it.recordedPayers)} · ${percent(it.currentPaidShare)}",
            )
            Text(
                text = stringResource(R.string.business_retention_hint),
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                style = MaterialTheme.typography.bodySmall,
            )
        }
    }
}
