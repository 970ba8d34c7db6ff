/*
 * Enumerates the analytics periods, covering calendar months, fixed day windows and a custom
 * range.
 */
package com.rentador.android.ui.viewmodels

enum class AnalyticsPeriod {
    MONTH,
    PREVIOUS_MONTH,
    DAYS_30,
    DAYS_90,
    CUSTOM,
}
