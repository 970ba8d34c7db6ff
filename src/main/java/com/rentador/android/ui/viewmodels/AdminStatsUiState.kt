/*
 * Admin statistics screen state: a loading flag, the fetched stats and an error message.
 */
package com.rentador.android.ui.viewmodels

import com.rentador.android.data.model.StatsResponse

data class AdminStatsUiState(
    val isLoading: Boolean = false,
    val stats: StatsResponse? = null,
    val error: String? = null,
)
