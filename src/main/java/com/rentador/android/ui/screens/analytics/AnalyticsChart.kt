/*
 * Draws a bar chart of report values over a date range in Compose, with a value axis, date labels,
 * a tap-to-select detail row and a bottom sheet that lists every bucket. AnalyticsChart gets its
 * buckets and interval from buildReportChart, then scales every bar between a padded maximum and
 * minimum that always include zero. One selected index is shared by the canvas tap handler, the
 * detail row and the sheet rows. A value of -1 means no selection. chartNumber formats exact
 * values and axisNumber shortens axis labels.
 */
package com.rentador.android.ui.screens.analytics

import androidx.compose.foundation.Canvas
import androidx.compose.foundation.clickable
import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Clear
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.rememberModalBottomSheetState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.CornerRadius
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.rememberTextMeasurer
import androidx.compose.ui.unit.dp
import com.rentador.android.R
import com.rentador.android.data.model.BusinessReportRange
import java.text.NumberFormat
import java.time.format.DateTimeFormatter
import java.util.Locale
import kotlin.math.abs

/**
 * Uses the default locale's number format: monetary values always show exactly two decimals and
 * others show at most one, so 12.345 becomes "12.35" or "12.3" in an English locale.
 */
internal fun chartNumber(value: Double, monetary: Boolean): String {
    val format = NumberFormat.getNumberInstance()
    format.minimumFractionDigits = if (monetary) 2 else 0
    format.maximumFractionDigits = if (monetary) 2 else 1
    return format.format(value)
}

// Compact axis label: values of a thousand or more get a K or M suffix.
private fun axisNumber(value: Double): String {
    // The divisor is chosen from the absolute value, so negatives are shortened as well: -2500
    // gets a divisor of 1000.
    val divisor = when {
        abs(value) >= 1_000_000.0 -> 1_000_000
        abs(value) >= 1_000.0 -> 1_000
        else -> 1
    }
    val format = NumberFormat.getNumberInstance()
    // Values below one keep two decimals so that small amounts such as 0.25 are not rounded to 0.
    // Unscaled values show whole numbers (999 stays "999"), and scaled values show one decimal
    // (2500 becomes "2.5K").
    format.maximumFractionDigits = when {
        abs(value) < 1.0 -> 2
        divisor == 1 -> 0
        else -> 1
    }
    val suffix = when (divisor) {
        1_000 -> "K"
        1_000_000 -> "M"
        else -> ""
    }
    // For example, 1,234,567 is divided by 1,000,000 and shown as "1.2M".
    return format.format(value / divisor) + suffix
}

@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun AnalyticsChart(
    range: BusinessReportRange,
    rows: Map<String, Double>,
    currency: String,
    monetary: Boolean
) {
    // The chart is rebuilt only when the range, the rows or the monetary flag changes.
    val chart = remember(range, rows, monetary) { buildReportChart(range, rows, !monetary) }
    val buckets = chart.buckets
    // The selection survives configuration changes, but its keys reset it to -1 whenever the range
    // bounds or the monetary flag change, so an old index never points into a new bucket list.
    var selected by rememberSaveable(range.from, range.to, monetary) { mutableIntStateOf(-1) }
    // This uses plain remember, not rememberSaveable, so the values sheet does not come back after
    // the activity is recreated.
    var showingValues by remember(range.from, range.to) { mutableStateOf(false) }
    val intervalLabel = stringResource(
        when (chart.interval) {
            ChartInterval.DAY -> R.string.business_chart_days
            ChartInterval.WEEK -> R.string.business_chart_weeks
            ChartInterval.MONTH -> R.string.business_chart_months
        }
    )
    // Monetary charts add the currency to the interval name, while usage charts use a separate
    // per-interval label.
    val unitLabel = if (monetary) {
        "$intervalLabel · $currency"
    } else {
        when (chart.interval) {
            ChartInterval.DAY -> stringResource(R.string.business_chart_daily_usage)
            ChartInterval.WEEK -> stringResource(R.string.business_chart_weekly_usage)
            ChartInterval.MONTH -> stringResource(R.string.business_chart_monthly_usage)
        }
    }
    Text(
        unitLabel,
        color = MaterialTheme.colorScheme.onSurfaceVariant,
        style = MaterialTheme.typography.bodySmall
    )
    // If every bucket is zero, or there are no buckets, the chart shows a message and returns
    // early. Because of this, maxOf, minOf, first() and the divisions by buckets.size below never
    // see an empty list.
    if (buckets.none { it.value != 0.0 }) {
        Text(
            stringResource(if (monetary) R.string.business_no_payments else R.string.business_no_activity),
            Modifier.padding(vertical = 12.dp),
            style = MaterialTheme.typography.bodyMedium
        )
        return
    }
    // Both extremes are stretched by 8% for headroom and then clamped so that zero is always in
    // range. With buckets at 50 and -20, paddedMax is 54 and paddedMin is -21.6, giving a span of
    // 75.6 and a zeroRatio of about 0.714. If all values are positive, the minimum is 0 and the
    // zero line sits at the bottom.
    val paddedMax = buckets.maxOf(ChartBucket::value) * 1.08
    val paddedMin = buckets.minOf(ChartBucket::value) * 1.08
    val maxValue = maxOf(0.0, paddedMax)
    val minValue = minOf(0.0, paddedMin)
    // The lower bound keeps the divisions below from dividing by zero.
    val valueSpan = (maxValue - minValue).coerceAtLeast(1e-9)
    val zeroRatio = (maxValue / valueSpan).toFloat()
    val axisStyle = MaterialTheme.typography.labelSmall
    val measurer = rememberTextMeasurer()
    val density = LocalDensity.current
    // The axis column is as wide as the widest of its three labels, measured in the same style,
    // plus 8dp. The date row below reuses this inset so that its labels start where the canvas
    // starts.
    val axisText = listOf(axisNumber(maxValue), axisNumber(minValue), "0")
    val axisWidth = with(density) { axisText.maxOf { measurer.measure(it, axisStyle).size.width }.toDp() }
    val axisInset = axisWidth + 8.dp
    val positive = MaterialTheme.colorScheme.primary
    val negative = MaterialTheme.colorScheme.error
    val neutral = MaterialTheme.colorScheme.outline
    val chartDescription = stringResource(
        if (monetary) R.string.business_cash_chart else R.string.business_usage_chart
    )
    Row(
        Modifier
            .fillMaxWidth()
            .padding(top = 8.dp),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.Top
    ) {
        Box(Modifier.width(axisInset).height(156.dp), contentAlignment = Alignment.TopStart) {
            Text(axisNumber(maxValue), Modifier.align(Alignment.TopStart), style = axisStyle)
            Text(axisNumber(minValue), Modifier.align(Alignment.BottomStart), style = axisStyle)
            // The zero label appears only when the bars cross zero. It is placed 8dp above the
            // zero line and clamped between 18dp and 130dp so it stays clear of the top and bottom
            // labels. A zeroRatio of 0.714 gives about 103dp.
            if (maxValue > 0.0 && minValue < 0.0) {
                Text(
                    "0",
                    Modifier.offset(y = (156.dp * zeroRatio - 8.dp).coerceIn(18.dp, 130.dp)),
                    style = axisStyle
                )
            }
        }
        Canvas(
            modifier = Modifier
                .weight(1f)
                .height(156.dp)
                .testTag("business-chart")
                .semantics { contentDescription = chartDescription }
                .pointerInput(buckets) {
                    // The tap's x position is mapped to a slot. On a 300px-wide canvas with 10
                    // buckets, x=145 gives 4.83, which becomes index 4. coerceIn keeps taps on the
                    // very edge within range.
                    detectTapGestures { offset ->
                        selected = ((offset.x / size.width) * buckets.size).toInt()
                            .coerceIn(buckets.indices)
                    }
                }
        ) {
            val zeroY = zeroRatio * size.height
            // Each bucket gets an equal slot. The bar takes 64% of the slot, starting after an 18%
            // gap, which leaves 18% on the right and centres the bar.
            val slot = size.width / buckets.size
            val bar = slot * 0.64f
            val gap = slot * 0.18f
            val axisStroke = 1.dp.toPx()
            // Faint lines mark the top and bottom of the plot, and a full-strength line marks
            // zero.
            drawLine(
                neutral.copy(alpha = 0.5f),
                Offset.Zero,
                Offset(size.width, 0f),
                strokeWidth = axisStroke
            )
            drawLine(
                neutral.copy(alpha = 0.5f),
                Offset(0f, size.height),
                Offset(size.width, size.height),
                strokeWidth = axisStroke
            )
            drawLine(neutral, Offset(0f, zeroY), Offset(size.width, zeroY), strokeWidth = axisStroke)
            buckets.forEachIndexed { index, item ->
                if (item.value != 0.0) {
                    // Values are mapped to y from the top. Each rectangle starts at whichever is
                    // higher, the bar's end or the zero line, so negative bars hang below zero.
                    // Height has a 1px minimum. Continuing the example on a 156px canvas, -20
                    // gives itemTop of about 152.7 and zeroY of about 111.4, so the bar is about
                    // 41px tall.
                    val itemTop = (((maxValue - item.value) / valueSpan) * size.height).toFloat()
                    val color = when {
                        item.value < 0.0 -> negative
                        else -> positive
                    }
                    // With no selection every bar is fully opaque; otherwise only the selected bar
                    // is, and the rest are dimmed.
                    val active = selected < 0 || selected == index
                    drawRoundRect(
                        color.copy(alpha = if (active) 0.9f else 0.35f),
                        Offset(index * slot + gap, minOf(itemTop, zeroY)),
                        Size(bar, maxOf(abs(itemTop - zeroY), 1f)),
                        CornerRadius(2.dp.toPx())
                    )
                }
            }
        }
    }
    Row(
        Modifier
            .fillMaxWidth()
            .padding(start = axisInset),
        horizontalArrangement = Arrangement.SpaceBetween,
        verticalAlignment = Alignment.Top
    ) {
        // Monthly charts label dates by month and year, and others by day and month.
        val pattern = if (chart.interval == ChartInterval.MONTH) "MMM yy" else "d MMM"
        val formatter = DateTimeFormatter.ofPattern(pattern, Locale.getDefault())
        // The first label is the start of the first bucket. A middle label, at index size/2,
        // appears only with more than four buckets. The end of the last bucket appears only with
        // more than one bucket. SpaceBetween spreads these labels across the row.
        Text(
            buckets.first().from.format(formatter),
            style = axisStyle
        )
        if (buckets.size > 4) {
            Text(
                buckets[buckets.size / 2].from.format(formatter),
                style = axisStyle
            )
        }
        if (buckets.size > 1) {
            Text(buckets.last().to.format(formatter), style = axisStyle)
        }
    }
    // getOrNull returns null for -1, so the detail row exists only while a bucket is selected.
    buckets.getOrNull(selected)?.let { item ->
        Row(
            Modifier
                .fillMaxWidth()
                .padding(top = 6.dp),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.CenterVertically
        ) {
            Column(Modifier.weight(1f)) {
                Text(
                    text = chartBucketLabel(item, chart.interval),
                    style = MaterialTheme.typography.labelMedium
                )
                Text(
                    text = "${chartNumber(item.value, monetary)} $currency".trim(),
                    style = MaterialTheme.typography.titleMedium,
                    fontWeight = FontWeight.SemiBold
                )
            }
            // Clearing the selection sets it back to -1, which also restores full opacity to every
            // bar.
            IconButton(onClick = { selected = -1 }) { Icon(Icons.Default.Clear, null) }
        }
    }
    TextButton(
        onClick = { showingValues = true },
        contentPadding = PaddingValues(0.dp)
    ) {
        Text(stringResource(R.string.business_view_year_data))
    }
    // The sheet is in the composition only while showingValues is true; dismissing it sets the
    // flag back to false.
    if (showingValues) {
        // Skipping the partially expanded state makes the sheet open straight to full height.
        val sheetState = rememberModalBottomSheetState(
            skipPartiallyExpanded = true
        )
        ModalBottomSheet(
            onDismissRequest = { showingValues = false },
            sheetState = sheetState,
            shape = RoundedCornerShape(topStart = 12.dp, topEnd = 12.dp),
            containerColor = MaterialTheme.colorScheme.surface,
            tonalElevation = 0.dp
        ) {
            LazyColumn(
                Modifier
                    .fillMaxWidth()
                    .heightIn(max = 520.dp),
                contentPadding = PaddingValues(horizontal = 20.dp, vertical = 12.dp)
            ) {
                item {
                    Column {
                        Text(chartDescription, style = MaterialTheme.typography.titleMedium)
                        Text(
                            unitLabel,
                            color = MaterialTheme.colorScheme.onSurfaceVariant,
                            style = MaterialTheme.typography.bodySmall
                        )
                    }
                }
                // Tapping a row selects that bucket and closes the sheet, so its bar is
                // highlighted and its detail row appears under the chart. The currently selected
                // row is shown in bold.
                itemsIndexed(buckets) { index, item ->
                    Row(
                        Modifier
                            .fillMaxWidth()
                            .clickable {
                                selected = index
                                showingValues = false
                            }
                            .padding(vertical = 8.dp),
                        verticalAlignment = Alignment.CenterVertically
                    ) {
                        Text(
                            chartBucketLabel(item, chart.interval),
                            Modifier.weight(1f),
                            fontWeight = if (selected == index) FontWeight.SemiBold else null
                        )
                        Text("${chartNumber(item.value, monetary)} $currency".trim())
                    }
                }
            }
        }
    }
}
