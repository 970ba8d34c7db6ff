/*
 * Builds the business analytics screen from a `BusinessAnalyticsState`, with a payments tab and a
 * usage tab over one lazy list of report sections. `AnalyticsContent` owns the flags for the
 * selected tab, the date-range dialog and the details sheet. It passes setters down to the
 * sections, so a section can open the shared bottom sheet. The layout helpers measure text before
 * drawing it, so they can pick side-by-side or stacked layouts and shrink large numbers to fit.
 * The formatting helpers at the end turn amounts, counts, percentages and timestamps into strings,
 * and fall back to a no-data text or the raw input.
 */
package com.rentador.android.ui.screens.analytics

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowForward
import androidx.compose.material3.Button
import androidx.compose.material3.DatePickerDefaults
import androidx.compose.material3.DateRangePicker
import androidx.compose.material3.DateRangePickerDefaults
import androidx.compose.material3.DisplayMode
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.LocalTextStyle
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.SelectableDates
import androidx.compose.material3.Surface
import androidx.compose.material3.Tab
import androidx.compose.material3.TabRow
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.rememberDateRangePickerState
import androidx.compose.material3.rememberModalBottomSheetState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.rememberTextMeasurer
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties
import com.rentador.android.R
import com.rentador.android.data.model.BusinessReport
import com.rentador.android.ui.viewmodels.AnalyticsPeriod
import com.rentador.android.ui.viewmodels.BusinessAnalyticsState
import java.text.NumberFormat
import java.time.Instant
import java.time.LocalDate
import java.time.ZoneOffset
import java.time.format.DateTimeFormatter
import java.util.Locale

/**
 * Entry point of the screen. Every change leaves through the callbacks. The report itself is never
 * changed here.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable fun AnalyticsContent(modifier: Modifier = Modifier, state: BusinessAnalyticsState, onRetry: () -> Unit, onPeriodChange: (AnalyticsPeriod) -> Unit, onCustomRange: (String, String) -> Unit, onOpenDealers: (String) -> Unit, canDrill: Boolean) {
    // Keyed on `usageOnly`, so a change of mode resets the saved tab to 1 in usage-only mode and
    // to 0 otherwise.
    var selectedSection by rememberSaveable(state.usageOnly) { mutableIntStateOf(if (state.usageOnly) 1 else 0) }
    // Usage-only mode always forces the usage section, whatever tab was saved before.
    val section = if (state.usageOnly) 1 else selectedSection
    // The dialog and sheet flags are saveable and survive rotation, while `periodMenu` uses plain
    // `remember` and closes on a configuration change.
    val datePicker = rememberSaveable { mutableStateOf(false) }
    val details = rememberSaveable { mutableStateOf(false) }
    val periodMenu = remember { mutableStateOf(false) }
    // Usage-only mode builds the report from `usageReport`, so `report` is null until that report
    // has loaded.
    val report = if (state.usageOnly) state.usageReport?.presentation() else state.report
    // Click action that opens the dealer list for a filter, or none when drilling down is not allowed
    fun drill(etiquette: String) = if (canDrill) ({ onOpenDealers(etiquette) }) else null
    Column(modifier.fillMaxSize()) {
        // Usage-only mode keeps only tab 1, so it is the row's single tab at index 0. Otherwise
        // tabs 0 and 1 map straight to `selectedSection`.
        TabRow(selectedTabIndex = if (state.usageOnly) 0 else section) { listOf(0, 1).filter { !state.usageOnly || it == 1 }.forEach { item -> Tab(section == item, { selectedSection = item }, text = { Text(if (item == 0) stringResource(R.string.business_payments) else stringResource(R.string.business_usage)) }) } }
        // Shows while loading even when an older report is still listed below.
        if (state.loading) LinearProgressIndicator(Modifier.fillMaxWidth())
        LazyColumn(
            Modifier.testTag("analytics-report-list"),
            contentPadding = PaddingValues(16.dp),
            verticalArrangement = Arrangement.spacedBy(8.dp)
        ) {
            // The period selector is always the first row, even with no report.
            item("period") { PeriodSelector(periodMenu, state, datePicker, onPeriodChange) }
            // The error card sits above any report that is still shown, so stale numbers stay
            // visible next to the error.
            state.errorCode?.let { item("error") { ErrorCard(it, onRetry) } }
            // With no report, the list holds only the selector, an optional error and, while
            // loading, a placeholder.
            if (report == null) {
                if (state.loading) item { LoadingPlaceholder() }
            } else if (section == 0) {
                // `money` and its amounts may be null. The sections get the nullable amounts and
                // an empty currency string in that case.
                val money = report.money
                val amounts = money?.amounts
                val currency = money?.currency.orEmpty()
                // `RevenueSection` gets a setter for `details`, so it can open or close the shared
                // details sheet.
                item("revenue") { RevenueSection(details, { details.value = it }, report, amounts, currency, canDrill, onOpenDealers) }
                item("trend") { TrendSection(amounts, report, currency, details, money) }
                item("current") { CurrentSection(report, amounts, currency, details, canDrill, onOpenDealers) }
                item("lifetime") { LifetimeSection(report, amounts, currency, details, money) }
                item("attention") { AttentionSection(report, canDrill, onOpenDealers) }
                // Only these codes, or a stale FX conversion, add the quality row.
                // `PAID_PERIOD_UNVERIFIED` and `LEGACY_BILLING_PERIODS` appear only inside the
                // details sheet.
                val qualityCodes = listOf("INTERNAL_ACCOUNTS_NOT_CLASSIFIED", "PAYMENT_DATES_MISSING", "REFUND_DATES_MISSING", "PAYMENT_AMOUNTS_MISSING", "RECURRING_PRICE_UNVERIFIED")
                if (report.coverage.any { it in qualityCodes } || money?.conversion?.stale == true) item("quality") { QualitySection { details.value = it } }
            } else {
                // The usage tab. The cohort row is left out in usage-only mode.
                item("activity") { ActivitySection(report, canDrill, onOpenDealers) }
                item("actions") { ActionsSection(report, state) }
                if (!state.usageOnly) item("cohort") { CohortSection(report) }
                item("usage-now") { UsageNowSection(report) }
            }
            // The footer appears on both tabs. It sets `details`, but the sheet below
            // opens only when not in usage-only mode.
            report?.let { item("footer") { FooterSection(report, state, details) } }
        }
    }
    // Both callbacks close the dialog first. Apply then passes the chosen dates on as ISO strings.
    if (datePicker.value) ReportDatePicker(
        state.from,
        state.to,
        { datePicker.value = false },
        { from, to -> datePicker.value = false; onCustomRange(from, to) }
    )
    // The sheet needs a report. `skipPartiallyExpanded` makes it open at full height.
    if (!state.usageOnly && details.value && report != null) ModalBottomSheet(
        onDismissRequest = { details.value = false },
        sheetState = rememberModalBottomSheetState(skipPartiallyExpanded = true),
        shape = RoundedCornerShape(topStart = 12.dp, topEnd = 12.dp),
        containerColor = MaterialTheme.colorScheme.surface,
        tonalElevation = 0.dp
    ) { ReportDetails(report) }
}

@Composable internal fun Title(value: String) = Text(value, fontWeight = FontWeight.SemiBold, style = MaterialTheme.typography.titleMedium, color = MaterialTheme.colorScheme.primary)

/**
 * Draws a divider above the content, then stacks the content with 16dp vertical padding and 8dp
 * spacing.
 */
@Composable internal fun Panel(content: @Composable ColumnScope.() -> Unit) {
    Column(Modifier.fillMaxWidth()) {
        HorizontalDivider(color = MaterialTheme.colorScheme.outline)
        Column(Modifier.fillMaxWidth().padding(vertical = 16.dp), verticalArrangement = Arrangement.spacedBy(8.dp), content = content)
    }
}

/**
 * `protected` lists the value strings that must fit. Each one is measured at 28sp semi-bold
 * against half the width. With an empty list, only the font scale decides the layout.
 */
@Composable internal fun MetricPair(first: @Composable () -> Unit, second: @Composable () -> Unit, protected: List<String> = emptyList()) {
    val measurer = rememberTextMeasurer(); val density = LocalDensity.current
    val style = LocalTextStyle.current.copy(fontSize = 28.sp, fontWeight = FontWeight.SemiBold)
    BoxWithConstraints(Modifier.fillMaxWidth()) {
        // The 24dp gap between columns comes off first. For example, 360dp gives (360 − 24) / 2 =
        // 168dp per value, converted to pixels.
        val halfWidth = with(density) { ((maxWidth - 24.dp) / 2).toPx() }
        // Side by side only when every value fits into half of the width
        val fits = LocalConfiguration.current.fontScale <= 1.25f && protected.all { measurer.measure(it, style).size.width <= halfWidth }
        // Equal weights give each metric exactly the half width that was measured. Otherwise the
        // two stack with 10dp between them.
        if (fits) Row(horizontalArrangement = Arrangement.spacedBy(24.dp), verticalAlignment = Alignment.Top) {
            Box(Modifier.weight(1f), contentAlignment = Alignment.TopStart) { first() }
            Box(Modifier.weight(1f), contentAlignment = Alignment.TopStart) { second() }
        } else Column(verticalArrangement = Arrangement.spacedBy(10.dp)) { first(); second() }
    }
}

/**
 * Shrinks one value so it fits on a single line, starting at `maxSize` sp.
 */
@Composable private fun MetricValue(value: String, maxSize: Int = 32) {
    val measurer = rememberTextMeasurer(); val density = LocalDensity.current
    val style = LocalTextStyle.current.copy(fontWeight = FontWeight.SemiBold, color = MaterialTheme.colorScheme.primary, fontFeatureSettings = "tnum")
    BoxWithConstraints(Modifier.fillMaxWidth()) {
        val width = with(density) { maxWidth.toPx() }
        // Largest font size, down to 12 sp, at which the value fits on one line
        val size = (maxSize downTo 12).firstOrNull { measurer.measure(value, style.copy(fontSize = it.sp)).size.width <= width } ?: 12
        // The line height is fixed at `maxSize` + 6 sp, so a shrunken value keeps the same row
        // height as its neighbours.
        Text(value, softWrap = false, maxLines = 1, style = style.copy(fontSize = size.sp, lineHeight = (maxSize + 6).sp), modifier = Modifier.fillMaxWidth())
    }
}

/**
 * Tappable only when `click` is given. The 80dp minimum height keeps metrics in a pair aligned,
 * and a blank caption is left out.
 */
@Composable internal fun Metric(label: String, value: String, caption: String, click: (() -> Unit)? = null) {
    Column(Modifier.fillMaxWidth().heightIn(min = 80.dp).then(if (click != null) Modifier.clickable(role = Role.Button, onClick = click) else Modifier), verticalArrangement = Arrangement.spacedBy(4.dp)) {
        Text(label, style = MaterialTheme.typography.bodySmall, color = MaterialTheme.colorScheme.onSurfaceVariant)
        MetricValue(value, 28)
        if (caption.isNotBlank()) Text(caption, style = MaterialTheme.typography.bodySmall, color = MaterialTheme.colorScheme.onSurfaceVariant)
    }
}

/**
 * Puts the label and value on one line, or stacks them when the value is too wide or the font
 * scale is large. An arrow icon marks rows that can be tapped.
 */
@Composable internal fun StatRow(label: String, value: String, click: (() -> Unit)? = null) {
    val measurer = rememberTextMeasurer()
    val density = LocalDensity.current
    val bodyMedium = MaterialTheme.typography.bodyMedium
    BoxWithConstraints(Modifier.fillMaxWidth().heightIn(min = 48.dp).then(if (click != null) Modifier.clickable(role = Role.Button, onClick = click) else Modifier)) {
        // The value is measured in pixels at the same semi-bold style it is drawn with.
        val valueWidth = measurer.measure(value, bodyMedium.copy(fontWeight = FontWeight.SemiBold)).size.width
        // Tappable rows reserve 36dp for the spacing and the 16dp arrow icon. Other rows reserve
        // only the 10dp gap.
        val available = with(density) { (maxWidth - if (click != null) 36.dp else 10.dp).toPx() }
        // For example, 300px available gives a threshold of 165px, so a 170px value stacks below
        // its label.
        val stacked = valueWidth > available * 0.55f || LocalConfiguration.current.fontScale > 1.25f
        Row(Modifier.fillMaxWidth().align(Alignment.Center), horizontalArrangement = Arrangement.spacedBy(10.dp), verticalAlignment = Alignment.CenterVertically) {
            if (stacked) Column(Modifier.weight(1f).padding(vertical = 8.dp), verticalArrangement = Arrangement.spacedBy(4.dp)) {
                Text(label, style = bodyMedium)
                Text(value, style = bodyMedium, fontWeight = FontWeight.SemiBold)
            } else {
                Text(label, style = bodyMedium, modifier = Modifier.weight(1f))
                Text(value, style = bodyMedium, fontWeight = FontWeight.SemiBold)
            }
            if (click != null) Icon(Icons.AutoMirrored.Filled.ArrowForward, stringResource(R.string.business_open_dealers), Modifier.size(16.dp))
        }
    }
}

/**
 * Content of the details sheet: period and comparison ranges, money in the report currency,
 * per-currency totals, FX rates, account counts, the plan distribution and coverage notes.
 */
@Composable private fun ReportDetails(report: BusinessReport) {
    val money = report.money
    Column(Modifier.fillMaxWidth().verticalScroll(rememberScrollState()).padding(horizontal = 20.dp).padding(bottom = 32.dp), verticalArrangement = Arrangement.spacedBy(12.dp)) {
        Title(stringResource(R.string.business_payment_details))
        Text(stringResource(R.string.business_date_range, report.range.from, report.range.to), style = MaterialTheme.typography.bodySmall)
        // The comparison end is exclusive, so 1 ms is taken off to show the last included instant.
        // If parsing fails, the raw string is shown as is.
        val comparisonEnd = runCatching { Instant.parse(report.comparison.toExclusive).minusMillis(1).toString() }.getOrDefault(report.comparison.toExclusive)
        Text(stringResource(R.string.business_comparison_range, updated(report.comparison.from), updated(comparisonEnd)), style = MaterialTheme.typography.labelSmall)
        // The whole currency block is skipped when there are no amounts.
        money?.amounts?.let {
            Text(money.currency, style = MaterialTheme.typography.labelLarge)
            StatRow(stringResource(R.string.business_gross), amount(it.gross))
            StatRow(stringResource(R.string.business_refunds), amount(it.refunds))
            StatRow(stringResource(R.string.business_revenue), amount(it.net))
            StatRow(stringResource(R.string.business_all_time), amount(it.allTimeNet))
            StatRow(stringResource(R.string.business_arr), amount(it.arr))
            StatRow(stringResource(R.string.business_arpa), amount(it.arpa))
        }
        HorizontalDivider(color = MaterialTheme.colorScheme.outline)
        Title(stringResource(R.string.business_original_currencies))
        // The original-currency totals are listed even when the converted amounts are missing.
        report.currencies.forEach { StatRow(it.currency, amount(it.net)) }
        Text(stringResource(R.string.business_fx_explanation), style = MaterialTheme.typography.bodySmall)
        // Shown only when some currencies could not be converted. They are listed in one
        // comma-joined line.
        money?.missingCurrencies?.takeIf { it.isNotEmpty() }?.let { Text(stringResource(R.string.business_missing_fx, it.joinToString()), style = MaterialTheme.typography.bodySmall) }
        money?.conversion?.let { conversion ->
            conversion.rates.forEach { rate -> Text("1 ${rate.currency} = ${rate.rate?.let { NumberFormat.getNumberInstance().apply { maximumFractionDigits = 6 }.format(it) } ?: "—"} ${money.currency}", style = MaterialTheme.typography.bodySmall) }
            // The source line appears only when an observation time exists.
            conversion.observedAt?.let { Text("${conversion.source} · ${updated(it)}", style = MaterialTheme.typography.labelSmall) }
            if (conversion.stale) Text(stringResource(R.string.business_fx_stale), style = MaterialTheme.typography.bodySmall)
        }
        HorizontalDivider(color = MaterialTheme.colorScheme.outline)
        Title(stringResource(R.string.business_accounts))
        StatRow(stringResource(R.string.business_total_accounts), count(report.accounts.total))
        StatRow(stringResource(R.string.business_ever_paid), count(report.accounts.everPaid))
        StatRow(stringResource(R.string.business_paid), count(report.accounts.paid))
        StatRow(stringResource(R.string.business_trial), count(report.accounts.trial))
        StatRow(stringResource(R.string.business_past_due), count(report.accounts.pastDue))
        StatRow(stringResource(R.string.business_lapsed), count(report.accounts.lapsed))
        StatRow(stringResource(R.string.business_manual), count(report.accounts.manual))
        StatRow(stringResource(R.string.business_blocked), count(report.accounts.blocked))
        StatRow(stringResource(R.string.business_inactive), count(report.accounts.inactive))
        StatRow(stringResource(R.string.business_unverified), count(report.accounts.unverified))
        if (report.distribution.isNotEmpty()) {
            Title(stringResource(R.string.business_distribution))
            report.distribution.forEach { StatRow("${providerLabel(it.provider)} · ${it.plan}", count(it.count)) }
        }
        HorizontalDivider(color = MaterialTheme.colorScheme.outline)
        Title(stringResource(R.string.business_details))
        // These explanations are always shown, whatever the coverage codes are.
        listOf(R.string.business_refund_coverage, R.string.business_currency_coverage, R.string.business_recurring_coverage, R.string.business_ltv_definition, R.string.business_average_cash_definition, R.string.business_retention_hint, R.string.business_usage_coverage).forEach { Text(stringResource(it), style = MaterialTheme.typography.bodySmall) }
        // Turns coverage codes into notes and drops unknown codes. `distinct` collapses codes that
        // share a note, so payment and refund date codes give a single line.
        report.coverage.mapNotNull {
            when (it) {
                "PAYMENT_DATES_MISSING", "REFUND_DATES_MISSING" -> R.string.business_dates_coverage
                "PAYMENT_AMOUNTS_MISSING", "RECURRING_PRICE_UNVERIFIED" -> R.string.business_amounts_coverage
                "PAID_PERIOD_UNVERIFIED" -> R.string.business_unverified_coverage
                "INTERNAL_ACCOUNTS_NOT_CLASSIFIED" -> R.string.business_internal_coverage
                "LEGACY_BILLING_PERIODS" -> R.string.business_legacy_coverage
                else -> null
            }
        }.distinct().forEach { Text(stringResource(it), style = MaterialTheme.typography.bodySmall) }
    }
}

/**
 * Shows a date-range dialog that starts on the current range. It returns the chosen start and end
 * as ISO local dates in UTC.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable private fun ReportDatePicker(currentFrom: String, currentTo: String, dismiss: () -> Unit, confirm: (String, String) -> Unit) {
    // "Today" is taken in UTC to match how the picker stores dates. Below 376dp the picker
    // switches to text input.
    val today = LocalDate.now(ZoneOffset.UTC); val configuration = LocalConfiguration.current; val wideScreen = configuration.screenWidthDp >= 376
    // Expects ISO `yyyy-MM-dd` strings. Each one becomes UTC midnight in epoch milliseconds, which
    // is the form the picker state uses.
    val initialFrom = LocalDate.parse(currentFrom).atStartOfDay().toInstant(ZoneOffset.UTC).toEpochMilli()
    val initialTo = LocalDate.parse(currentTo).atStartOfDay().toInstant(ZoneOffset.UTC).toEpochMilli()
    // Any millisecond before tomorrow's UTC midnight can be picked, so today and earlier days are
    // allowed and future days are not.
    val selectableDates = object : SelectableDates { override fun isSelectableDate(utcTimeMillis: Long) = utcTimeMillis < today.plusDays(1).atStartOfDay().toInstant(ZoneOffset.UTC).toEpochMilli() }
    val state = rememberDateRangePickerState(initialSelectedStartDateMillis = initialFrom, initialSelectedEndDateMillis = initialTo, initialDisplayMode = if (wideScreen) DisplayMode.Picker else DisplayMode.Input, selectableDates = selectableDates)
    // The picker state is remembered, so its initial mode is not applied again. If the screen
    // becomes narrow later, this switches to input mode.
    LaunchedEffect(wideScreen) { if (!wideScreen) state.displayMode = DisplayMode.Input }
    val start = state.selectedStartDateMillis; val end = state.selectedEndDateMillis
    // A range of at most 365 days
    val valid = start != null && end != null && end >= start && end - start <= 365L * 86_400_000L
    val colors = DatePickerDefaults.colors(containerColor = MaterialTheme.colorScheme.surface, selectedDayContainerColor = MaterialTheme.colorScheme.primary, selectedDayContentColor = MaterialTheme.colorScheme.onPrimary, dayInSelectionRangeContainerColor = MaterialTheme.colorScheme.surfaceVariant, dayInSelectionRangeContentColor = MaterialTheme.colorScheme.primary)
    // Platform width is turned off, so the Surface sets the width itself, up to 480dp.
    Dialog(onDismissRequest = dismiss, properties = DialogProperties(usePlatformDefaultWidth = false)) {
        Surface(Modifier.widthIn(max = 480.dp).fillMaxWidth().padding(horizontal = 8.dp), shape = RoundedCornerShape(12.dp), color = MaterialTheme.colorScheme.surface) {
            Column {
                // The title and headline are hidden on narrow screens to save height, and the mode
                // toggle is always off.
                DateRangePicker(state, Modifier.fillMaxWidth(), title = { if (wideScreen) DateRangePickerDefaults.DateRangePickerTitle(state.displayMode, Modifier.fillMaxWidth().padding(24.dp)) }, headline = { if (wideScreen) DateRangePickerDefaults.DateRangePickerHeadline(start, end, state.displayMode, DatePickerDefaults.dateFormatter(), Modifier.fillMaxWidth().padding(start = 24.dp, end = 12.dp)) }, showModeToggle = false, colors = colors)
                // Apply is enabled only when `valid` holds, which needs both dates to be non-null.
                // The milliseconds are turned back into UTC local dates.
                Row(Modifier.fillMaxWidth().padding(horizontal = 8.dp, vertical = 12.dp), verticalAlignment = Alignment.CenterVertically) { TextButton(dismiss, Modifier.weight(1f)) { Text(stringResource(R.string.business_cancel)) }; Button({ confirm(Instant.ofEpochMilli(start!!).atOffset(ZoneOffset.UTC).toLocalDate().toString(), Instant.ofEpochMilli(end!!).atOffset(ZoneOffset.UTC).toLocalDate().toString()) }, Modifier.weight(1f), enabled = valid) { Text(stringResource(R.string.business_apply)) } }
            }
        }
    }
}

@Composable private fun periodLabel(period: AnalyticsPeriod) = stringResource(when (period) { AnalyticsPeriod.MONTH -> R.string.business_month; AnalyticsPeriod.PREVIOUS_MONTH -> R.string.business_previous_month; AnalyticsPeriod.DAYS_30 -> R.string.business_30_days; AnalyticsPeriod.DAYS_90 -> R.string.business_90_days; AnalyticsPeriod.CUSTOM -> R.string.business_custom; AnalyticsPeriod.Day -> R.string.business_today; AnalyticsPeriod.Week -> R.string.business_last_7 })
/**
 * Null, NaN and infinite values show the no-data text. Other values use exactly two fraction
 * digits in the default locale, for example 1234.5 becomes 1,234.50 in an English locale.
 */
@Composable internal fun amount(value: Double?) = value?.takeIf { !it.isNaN() && !it.isInfinite() }?.let { NumberFormat.getNumberInstance().apply { minimumFractionDigits = 2; maximumFractionDigits = 2 }.format(it) } ?: stringResource(R.string.business_no_data)
/**
 * Groups thousands by the default locale, for example 12345 becomes 12,345 in English.
 */
internal fun count(value: Int) = NumberFormat.getIntegerInstance().format(value)
/**
 * The input is already a percentage and is not multiplied. 12.34 becomes 12.3% and 12.0 becomes
 * 12%, and null shows the no-data text.
 */
@Composable internal fun percent(value: Double?) = value?.let { NumberFormat.getNumberInstance().apply { maximumFractionDigits = 1 }.format(it) + "%" } ?: stringResource(R.string.business_no_data)
/**
 * Formats an ISO instant in UTC with the default locale's month names. Any string that cannot be
 * parsed is returned unchanged.
 */
internal fun updated(value: String) = runCatching { DateTimeFormatter.ofPattern("d MMM yyyy, HH:mm 'UTC'", Locale.getDefault()).withZone(ZoneOffset.UTC).format(Instant.parse(value)) }.getOrDefault(value)
/**
 * Unknown provider codes are shown as they are.
 */
private fun providerLabel(value: String) = when (value) { "stripe" -> "Stripe"; "google_play" -> "Google Play"; "apple_app_store" -> "App Store"; "usdt_trc20" -> "USDT"; else -> value }
/**
 * Public so other screens can use it. Any unknown filter falls back to the all-dealers label.
 */
@Composable fun reportingFilterLabel(filter: String) = stringResource(when (filter) { "registered" -> R.string.business_registered; "active_period" -> R.string.business_period_active; "paid" -> R.string.business_paid; "trial" -> R.string.business_trial; "past_due" -> R.string.business_past_due; "lapsed" -> R.string.business_lapsed; "manual" -> R.string.business_manual; "non_renewing" -> R.string.business_non_renewing; "expiring_30d" -> R.string.business_expiring_30; "expiring_7d" -> R.string.business_expiring_7; "unverified" -> R.string.business_unverified; "first_paid" -> R.string.business_first_paid; else -> R.string.business_all_dealers })
