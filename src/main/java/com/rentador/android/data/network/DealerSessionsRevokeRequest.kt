package com.rentador.android.data.network

/**
 * The reason is required; the caller trims it before sending.
 */
data class DealerSessionsRevokeRequest(
    val reason: String,
)
