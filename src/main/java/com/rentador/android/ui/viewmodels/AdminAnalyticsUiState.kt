package com.rentador.android.ui.viewmodels

import com.rentador.android.data.model.AdminAnalyticsDealerRow
import com.rentador.android.data.model.AdminAnalyticsOverviewData
import com.rentador.android.data.model.AdminAnalyticsSegmentRow
import com.rentador.android.data.model.AdminAnalyticsSeriesRow

/**
 * Defaults describe the state before any load: nothing fetched, a 30-day window and no segment
 * chosen. dealersTotal is kept apart from dealers.
 */
data class AdminAnalyticsUiState(
    val isLoading: Boolean = false,
    val windowDays: Int = 30,
    val selectedSegment: String? = null,
    val overview: AdminAnalyticsOverviewData? = null,
    val series: List<AdminAnalyticsSeriesRow> = emptyList(),
    val segments: List<AdminAnalyticsSegmentRow> = emptyList(),
    val dealers: List<AdminAnalyticsDealerRow> = emptyList(),
    val dealersTotal: Int = 0,
    val errorMessage: String? = null,
)
