/*
 * Turns a date range and per-day values into chart buckets, and formats the date labels for those
 * buckets. buildReportChart picks day, week or month buckets from the range length and sums or
 * averages each bucket's days. chartBucketLabel then labels each bucket, falling back to
 * analyticsDateRange.
 */
package com.rentador.android.ui.screens.analytics

import com.rentador.android.data.model.BusinessReportRange
import java.time.DayOfWeek
import java.time.LocalDate
import java.time.format.DateTimeFormatter
import java.time.temporal.ChronoUnit
import java.time.temporal.TemporalAdjusters
import java.util.Locale

fun buildReportChart(range: BusinessReportRange, byDay: Map<String, Double>, dailyAverage: Boolean = false): ReportChart {
    val start = runCatching { LocalDate.parse(range.from) }.getOrNull()
    val end = runCatching { LocalDate.parse(range.to) }.getOrNull()
    // Unparseable or reversed dates give an empty day chart instead of an error.
    if (start == null || end == null || end < start) return ReportChart(ChartInterval.DAY, emptyList())
    // Both ends count, so a range that starts and ends on the same day is 1 day.
    val days = ChronoUnit.DAYS.between(start, end) + 1
    // Ranges longer than a year are not charted.
    if (days > 366) return ReportChart(ChartInterval.DAY, emptyList())
    // For example, 31 days gives DAY, 32 to 90 gives WEEK, and 91 to 366 gives MONTH.
    val interval = when {
        days <= 31 -> ChartInterval.DAY
        days <= 90 -> ChartInterval.WEEK
        else -> ChartInterval.MONTH
    }
    val buckets = mutableListOf<ChartBucket>()
    var cursor: LocalDate = start
    while (cursor <= end) {
        val bucketEnd = when (interval) {
            ChartInterval.DAY -> cursor
            // Weeks end on Sunday, so a range that starts on a Wednesday opens with a five-day
            // bucket.
            ChartInterval.WEEK -> cursor.with(TemporalAdjusters.nextOrSame(DayOfWeek.SUNDAY))
            ChartInterval.MONTH -> cursor.with(TemporalAdjusters.lastDayOfMonth())
        }
        // Clipping to end makes the last bucket partial when the range stops mid-week or
        // mid-month.
        val bucketTo = minOf(end, bucketEnd)
        val dayCount = ChronoUnit.DAYS.between(cursor, bucketTo).toInt() + 1
        // Missing and non-finite daily values count as zero.
        val total = (0 until dayCount).sumOf { offset ->
            byDay[cursor.plusDays(offset.toLong()).toString()]?.takeIf { !it.isInfinite() && !it.isNaN() } ?: 0.0
        }
        // The average divides by every day in the bucket, including days with missing values.
        val value = if (dailyAverage) total / dayCount else total
        buckets += ChartBucket(cursor, bucketTo, value)
        // Each bucket starts the day after the previous one ends, so the buckets cover the range
        // with no gaps.
        cursor = bucketTo.plusDays(1)
    }
    return ReportChart(interval, buckets)
}

fun analyticsDateRange(from: String, to: String): String = runCatching {
    val start = LocalDate.parse(from)
    val end = LocalDate.parse(to)
    // The start date leaves out its year when both dates fall in the same year.
    val endPattern = if (start.year == end.year) "d MMM" else "d MMM yyyy"
    val startFormatter = DateTimeFormatter.ofPattern(endPattern, Locale.getDefault())
    val endFormatter = DateTimeFormatter.ofPattern("d MMM yyyy", Locale.getDefault())
    if (start == end) endFormatter.format(start) else "${startFormatter.format(start)} – ${endFormatter.format(end)}"
}.getOrDefault("$from – $to")

fun chartBucketLabel(bucket: ChartBucket, interval: ChartInterval): String =
    if (interval == ChartInterval.MONTH && bucket.from.dayOfMonth == 1 && bucket.to == bucket.from.with(TemporalAdjusters.lastDayOfMonth())) {
        bucket.from.format(DateTimeFormatter.ofPattern("MMMM yyyy", Locale.getDefault()))
    } else {
        analyticsDateRange(bucket.from.toString(), bucket.to.toString())
    }
