/*
 * Enumerates the analytics periods, covering calendar months, fixed day windows and a custom
 * range.
 */
package com.rentador.android.ui.viewmodels

enum class AnalyticsPeriod(val label: String) {
    MONTH("This month"),
    PREVIOUS_MONTH("Previous month"),
    DAYS_30("Last 30 days"),
    DAYS_90("Last 90 days"),
    CUSTOM("Custom range"),
    Day("Today"),
    Week("Last 7 days"),
    ;

    companion object {
        val Month: AnalyticsPeriod get() = MONTH
        val CustomRange: AnalyticsPeriod get() = CUSTOM
    }
}
