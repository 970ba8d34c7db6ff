/*
 * Immutable snapshot of the dashboard screen: loading and connecting flags, an error text, fetched
 * stats, WhatsApp status, system metrics and QR code status fields.
 */
package com.rentador.android.ui.viewmodels

import com.rentador.android.data.model.StatsResponse
import com.rentador.android.data.model.SystemMetricsResponse
import com.rentador.android.data.model.WhatsAppStatusResponse

data class DashboardUiState(
    val isLoading: Boolean = false,
    val isConnecting: Boolean = false,
    val errorMessage: String? = null,
    val stats: StatsResponse? = null,
    val whatsAppStatus: WhatsAppStatusResponse? = null,
    val systemMetrics: SystemMetricsResponse? = null,
    val qrCode: String? = null,
    val status: String? = null,
    val message: String? = null
) {
    /**
     * These aliases are set once from constructor values, so copy() refreshes them, but equals,
     * hashCode and toString ignore them.
     */
    val error: String? = errorMessage
    val isWhatsAppActionLoading: Boolean = isConnecting
    val qrStatus: String? = status
    val qrMessage: String? = message
}
