package com.rentador.android.data.network

/**
 * Only platform, provider and token are required; other fields default to null.
 */
data class NotificationEndpointRegistrationRequest(
    val platform: String,
    val provider: String,
    val token: String,
    val installationId: String? = null,
    val appVersion: String? = null,
    val locale: String? = null
)
