/*
 * Usage-only analytics report that can be shown through the business report view.
 */
package com.rentador.android.data.model

data class UsageReport(
    val version: Int = 1,
    val scope: String = "usage",
    val snapshotId: String = "",
    val asOf: String = "",
    val range: BusinessReportRange = BusinessReportRange(),
    val usage: NonfinancialUsage = NonfinancialUsage(),
    val coverage: List<String> = emptyList(),
) {
    /**
     * Copies the snapshot, time range, coverage and every usage counter into a BusinessReport.
     * Version and scope are dropped, and BusinessReport fields not passed here keep their
     * defaults.
     */
    fun presentation(): BusinessReport = BusinessReport(
        snapshotId = snapshotId,
        asOf = asOf,
        range = range,
        usage = BusinessUsage(
            today = usage.today,
            last7Days = usage.last7Days,
            last30Days = usage.last30Days,
            periodActive = usage.periodActive,
            searched = usage.searched,
            viewedOffers = usage.viewedOffers,
            firstRecordedDay = usage.firstRecordedDay,
            series = usage.series,
        ),
        coverage = coverage,
    )
}
