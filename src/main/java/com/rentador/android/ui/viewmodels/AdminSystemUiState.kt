/*
 * Holds the immutable screen state for the system view: a loading flag, metrics, queue statistics
 * and an optional error.
 */
package com.rentador.android.ui.viewmodels

import com.rentador.android.data.model.StatsResponse
import com.rentador.android.data.model.SystemMetricsResponse

data class AdminSystemUiState(
    val isLoading: Boolean = false,
    val metrics: SystemMetricsResponse? = null,
    val queueStats: StatsResponse? = null,
    val error: String? = null
)
