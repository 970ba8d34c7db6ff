/*
 * Channel upsert body keyed by a required channel JID; the channel is active unless isActive is
 * set, and a reason is required.
 */
package com.rentador.android.data.network

data class DealerWhatsappChannelUpsertRequest(
    val channelJid: String,
    val channelName: String? = null,
    val isActive: Boolean = true,
    val reason: String,
)
