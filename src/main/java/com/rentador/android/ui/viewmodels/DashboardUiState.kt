package com.rentador.android.ui.viewmodels

import com.rentador.android.data.model.StatsResponse
import com.rentador.android.data.model.SystemMetricsResponse
import com.rentador.android.data.model.WhatsAppStatusResponse

/**
 * Every field has a default, so DashboardUiState() is a valid starting state with no data and no
 * error.
 */
data class DashboardUiState(
    val isLoading: Boolean = false,
    val isWhatsAppActionLoading: Boolean = false,
    val error: String? = null,
    val stats: StatsResponse? = null,
    val whatsAppStatus: WhatsAppStatusResponse? = null,
    val systemMetrics: SystemMetricsResponse? = null,
    val qrCode: String? = null,
    val qrStatus: String? = null,
    val qrMessage: String? = null
)
