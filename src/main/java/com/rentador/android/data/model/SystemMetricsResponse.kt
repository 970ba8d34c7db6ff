/*
 * Pairs a success flag with a single SystemMetrics snapshot.
 */
package com.rentador.android.data.model

data class SystemMetricsResponse(
    val success: Boolean,
    val system: SystemMetrics
)
