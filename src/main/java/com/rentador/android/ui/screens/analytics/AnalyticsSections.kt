/*
 * The rows of the business report list in AnalyticsContent. Each section is one lazy-list item
 * and hands its values to the panel that draws it; the sections that open the details sheet get
 * the shared `details` state or a setter for it.
 */
package com.rentador.android.ui.screens.analytics

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.rentador.android.R
import com.rentador.android.data.model.BusinessConsolidatedMoney
import com.rentador.android.data.model.BusinessMoney
import com.rentador.android.data.model.BusinessReport
import com.rentador.android.ui.viewmodels.AnalyticsPeriod
import com.rentador.android.ui.viewmodels.BusinessAnalyticsState

/**
 * Click action that opens the dealer list for a filter, or null when drilling down is not allowed.
 */
internal fun drill(canOpenDealers: Boolean, onOpenDealers: (String) -> Unit, filter: String): (() -> Unit)? =
    if (canOpenDealers) ({ onOpenDealers(filter) }) else null

@Composable
internal fun LazyItemScope.PeriodSelector(
    periodMenu: MutableState<Boolean>,
    state: BusinessAnalyticsState,
    showDates: MutableState<Boolean>,
    onPeriodChange: (AnalyticsPeriod) -> Unit,
) = AnalyticsHeaderItem(state, periodMenu, showDates, onPeriodChange)

@Composable
internal fun LazyItemScope.ErrorCard(code: String, onRetry: () -> Unit) = PanelItem(code, onRetry)

@Composable
internal fun LoadingPlaceholder() {
    Box(Modifier.fillMaxWidth().padding(vertical = 32.dp), contentAlignment = Alignment.Center) { CircularProgressIndicator() }
}

/**
 * Net revenue of the period (tapping it opens the details sheet) beside the period's first payers,
 * then gross, refunds and registrations. First payers and registrations open their dealer lists.
 */
@Composable
internal fun LazyItemScope.RevenueSection(
    details: MutableState<Boolean>,
    onDetailsChange: (Boolean) -> Unit,
    report: BusinessReport,
    totals: BusinessMoney?,
    currency: String,
    canOpenDealers: Boolean,
    onOpenDealers: (String) -> Unit,
) {
    Panel {
        Title(stringResource(R.string.business_revenue))
        Text(analyticsDateRange(report.range.from, report.range.to), style = MaterialTheme.typography.bodySmall, color = MaterialTheme.colorScheme.onSurfaceVariant)
        MetricPair(
            first = { Metric(stringResource(R.string.business_revenue), amount(totals?.net), currency) { onDetailsChange(true) } },
            second = { Metric(stringResource(R.string.business_first_paid), count(report.period.firstPayers), "", drill(canOpenDealers, onOpenDealers, "first_paid")) },
            protected = listOf(amount(totals?.net)),
        )
        StatRow(stringResource(R.string.business_gross), "${amount(totals?.gross)} $currency")
        StatRow(stringResource(R.string.business_refunds), "${amount(totals?.refunds)} $currency")
        StatRow(stringResource(R.string.business_registered), count(report.period.registrations), drill(canOpenDealers, onOpenDealers, "registered"))
        ShowDetailsItem(details)
    }
}

/**
 * The cash trend needs the consolidated money; without it the row stays empty.
 */
@Composable
internal fun LazyItemScope.TrendSection(
    totals: BusinessMoney?,
    report: BusinessReport,
    currency: String,
    details: MutableState<Boolean>,
    money: BusinessConsolidatedMoney?,
) {
    money?.let { PanelItem(totals, report, currency, details, it) }
}

@Composable
internal fun LazyItemScope.CurrentSection(
    report: BusinessReport,
    totals: BusinessMoney?,
    currency: String,
    details: MutableState<Boolean>,
    canOpenDealers: Boolean,
    onOpenDealers: (String) -> Unit,
) = with(DealersPanelItem(report, totals, currency, details, canOpenDealers, onOpenDealers)) { Content() }

@Composable
internal fun LazyItemScope.LifetimeSection(
    report: BusinessReport,
    totals: BusinessMoney?,
    currency: String,
    details: MutableState<Boolean>,
    money: BusinessConsolidatedMoney?,
) = AnalyticsLifetimeItem(report, totals, currency, details, money)

@Composable
internal fun LazyItemScope.AttentionSection(report: BusinessReport, canOpenDealers: Boolean, onOpenDealers: (String) -> Unit) =
    AnalyticsAttentionItem(report, canOpenDealers, onOpenDealers)

/**
 * Notes that some figures rest on incomplete data; the button opens the details sheet, which
 * lists the reasons.
 */
@Composable
internal fun LazyItemScope.QualitySection(onDetailsChange: (Boolean) -> Unit) {
    Panel {
        Title(stringResource(R.string.business_quality))
        Text(stringResource(R.string.business_quality_hint), style = MaterialTheme.typography.bodySmall)
        TextButton(onClick = { onDetailsChange(true) }) { Text(stringResource(R.string.business_show_details)) }
    }
}

@Composable
internal fun LazyItemScope.ActivitySection(report: BusinessReport, canOpenDealers: Boolean, onOpenDealers: (String) -> Unit) =
    AnalyticsPanelItem(report, canOpenDealers, onOpenDealers)

@Composable
internal fun LazyItemScope.ActionsSection(report: BusinessReport, state: BusinessAnalyticsState) =
    with(ReportPanelItem(report, state)) { invoke() }

/**
 * Body of the usage-actions panel.
 */
internal fun ReportPanelContent(report: BusinessReport, state: BusinessAnalyticsState): @Composable ColumnScope.() -> Unit =
    { AnalyticsActionsContent(report, state) }

@Composable
internal fun LazyItemScope.CohortSection(report: BusinessReport) = with(CohortPanelItem(report)) { invoke() }

@Composable
internal fun LazyItemScope.UsageNowSection(report: BusinessReport) = with(RecentActivityPanelItem(report)) { invoke() }

@Composable
internal fun LazyItemScope.FooterSection(report: BusinessReport, state: BusinessAnalyticsState, details: MutableState<Boolean>) =
    ReportDetailsItem(report, state, details)
