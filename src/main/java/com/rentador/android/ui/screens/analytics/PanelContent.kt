/*
 * Shows the message for a report failure code, with a retry button for every code except a denied
 * permission; or the body of the cash trend panel.
 */
package com.rentador.android.ui.screens.analytics

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.rentador.android.R
import com.rentador.android.data.model.BusinessConsolidatedMoney
import com.rentador.android.data.model.BusinessMoney
import com.rentador.android.data.model.BusinessReport

@Composable
internal fun ColumnScope.PanelContent(
    code: String?,
    onRetry: () -> Unit,
) {
    // Matching is exact on the string, and any other value, including null, falls to the generic
    // unavailable message.
    val businessForbidden = when(code){
        "PERMISSION_DENIED" -> R.string.business_forbidden
        "REPORT_NOT_DEPLOYED" -> R.string.business_not_deployed
        "REPORT_RANGE_INVALID" -> R.string.business_range_invalid
        "REPORT_BUSY" -> R.string.business_busy
        else -> R.string.business_unavailable
    }
    Text(stringResource(businessForbidden), style = MaterialTheme.typography.bodyMedium)
    // Only the denied-permission code drops the retry button, so a null code shows both the
    // generic message and retry.
    if(code != "PERMISSION_DENIED") TextButton(onClick = onRetry){ Text(stringResource(R.string.retry)) }
}

/**
 * Cash trend: net cash per day in the report currency over the report range, the previous
 * period's net for comparison, a note on currencies that could not be converted, and a link that
 * opens the shared details sheet.
 */
@Composable
internal fun ColumnScope.PanelContent(
    totals: BusinessMoney?,
    report: BusinessReport,
    currency: String,
    showDetails: MutableState<Boolean>,
    money: BusinessConsolidatedMoney,
) {
    Title(stringResource(R.string.business_cash_chart))
    // Days repeated in the series (one row per original currency) are summed into one value.
    val series = remember(money) { money.series.groupBy { it.date }.mapValues { (_, days) -> days.sumOf { it.net } } }
    AnalyticsChart(report.range, series, currency, true)
    StatRow(stringResource(R.string.business_previous_period), "${amount(totals?.previousNet)} $currency")
    if (money.missingCurrencies.isNotEmpty()) Text(stringResource(R.string.business_missing_fx, money.missingCurrencies.joinToString()), style = MaterialTheme.typography.bodySmall)
    TextButton(onClick = { showDetails.value = true }, contentPadding = PaddingValues(0.dp)) {
        Text(stringResource(R.string.business_payment_details), style = MaterialTheme.typography.labelSmall)
    }
}
