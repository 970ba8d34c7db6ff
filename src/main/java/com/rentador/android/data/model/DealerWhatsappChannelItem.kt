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
) {
    /** The channel is addressed by its JID. */
    val id: String get() = channelJid

    val displayName: String get() = channelName.orEmpty()

    /** Why the last ingest was not accepted; empty when it was, or when nothing was ingested yet. */
    val lastError: String
        get() = if (lastIngestStatus != null && lastIngestStatus != "accepted") lastIngestReason.orEmpty() else ""
}
