/*
 * Renders the customer-value panel from a BusinessReport's lifetime section, and shows a single
 * unavailable message when that section is null. Realized LTV and average monthly cash come from
 * the consolidated totals in the chosen currency. When those values are absent,
 * consolidated.complete picks between a "not yet" message and an FX-missing message. Lifetime net
 * appears once in the display currency when totals exist, and otherwise as one row per report
 * currency. Tapping the realized LTV metric sets the caller-owned showDetails state to true.
 */
package com.rentador.android.ui.screens.analytics

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.res.stringResource

import com.rentador.android.R
import com.rentador.android.data.model.BusinessConsolidatedMoney
import com.rentador.android.data.model.BusinessMoney
import com.rentador.android.data.model.BusinessReport

import java.time.Instant
import java.time.ZoneOffset

@Composable
internal fun LazyItemScope.AnalyticsLifetimeItem(
    report: BusinessReport,
    totals: BusinessMoney?,
    currency: String,
    showDetails: MutableState<Boolean>,
    consolidated: BusinessConsolidatedMoney?,
) {
    Panel {
        Title(stringResource(R.string.business_customer_value))
        val item = report.lifetime
        if (item == null) {
            Text(
                stringResource(R.string.business_lifetime_unavailable),
                style = MaterialTheme.typography.bodyMedium,
            )
        } else {
            item.firstPaymentAt?.let { raw ->
                // Shows the UTC calendar date when the value is an ISO instant, otherwise the raw value.
                val formatted =
                    runCatching {
                        // A value that Instant.parse rejects, such as a plain date with no time
                        // part, throws inside runCatching, and the raw string is shown unchanged.
                        // A parsed instant is read at UTC, so the shown day is the UTC day, not
                        // the device's local day.
                        Instant.parse(raw).atOffset(ZoneOffset.UTC).toLocalDate().toString()
                    }.getOrDefault(raw)
                Text(
                    text = stringResource(R.string.business_lifetime_since, analyticsDateRange(formatted, formatted)),
                    style = MaterialTheme.typography.bodySmall,
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                )
            }
            // The null-safe check also smart-casts totals inside this branch, so
            // totals.realizedLtv can be read without another null check.
            if (totals?.realizedLtv != null) {
                Metric(
                    stringResource(R.string.business_ltv_realized),
                    amount(totals.realizedLtv),
                    currency,
                ) { showDetails.value = true }
            } else {
                Title(stringResource(R.string.business_ltv_realized))
                Text(
                    text = stringResource(
                        if (consolidated?.complete == true) {
                            R.string.business_no_payers_yet
                        } else {
                            R.string.business_lifetime_fx_missing
                        },
                    ),
                    style = MaterialTheme.typography.bodyMedium,
                )
            }
            Text(
                stringResource(R.string.business_ltv_hint),
                style = MaterialTheme.typography.bodySmall,
                color = MaterialTheme.colorScheme.onSurfaceVariant,
            )
            // Without converted totals, each report currency gets its own unconverted row. Its
            // label is the net label followed by " · " and the code, for example " · EUR", and the
            // currency is not repeated after the amount.
            if (totals != null) {
                StatRow(
                    stringResource(R.string.business_lifetime_net),
                    "${amount(totals.allTimeNet)} $currency",
                )
            } else {
                report.currencies.forEach { money ->
                    StatRow(
                        stringResource(R.string.business_lifetime_net) + " · ${money.currency}",
                        amount(money.allTimeNet),
                    )
                }
            }
            // The payer count comes from the lifetime section, so it appears even when totals are
            // null.
            StatRow(stringResource(R.string.business_lifetime_payers), count(item.recordedPayers))
            if (totals?.averageMonthlyCash != null) {
                StatRow(
                    stringResource(R.string.business_average_cash),
                    "${amount(totals.averageMonthlyCash)} $currency",
                )
                Text(
                    stringResource(R.string.business_average_cash_hint),
                    style = MaterialTheme.typography.bodySmall,
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                )
            } else {
                Text(
                    text = stringResource(
                        if (consolidated?.complete == true) {
                            R.string.business_average_cash_wait
                        } else {
                            R.string.business_lifetime_fx_missing
                        },
                    ),
                    style = MaterialTheme.typography.bodySmall,
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                )
            }
            HorizontalDivider(color = MaterialTheme.colorScheme.outline)
            // The conversion rate is shown below the divider in every case where lifetime data
            // exists.
            StatRow(stringResource(R.string.business_registration_conversion), percent(item.registrationToPaidRate))
        }
    }
}
