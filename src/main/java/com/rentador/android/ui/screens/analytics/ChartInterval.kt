/*
 * Bucket size, chosen by buildReportChart from the number of days in the range.
 */
package com.rentador.android.ui.screens.analytics

enum class ChartInterval { DAY, WEEK, MONTH }
