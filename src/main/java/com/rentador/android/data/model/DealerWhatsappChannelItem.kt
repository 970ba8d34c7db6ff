package com.rentador.android.data.model

/**
 * Only channelJid is required. Other fields default to active with no ingest details.
 */
data class DealerWhatsappChannelItem(
    val channelJid: String,
    val channelName: String? = null,
    val isActive: Boolean = true,
    val lastIngestAt: String? = null,
    val lastIngestStatus: String? = null,
    val lastIngestReason: String? = null
)
