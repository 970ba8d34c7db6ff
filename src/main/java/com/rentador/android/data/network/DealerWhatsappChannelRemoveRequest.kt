package com.rentador.android.data.network

/**
 * Sent as the body of the channel DELETE; the reason is required.
 */
data class DealerWhatsappChannelRemoveRequest(
    val reason: String,
)
