/*
 * One channel keyed by its JID; omitted fields default to null or false.
 */
package com.rentador.android.data.model

data class KnownWhatsappChannelItem(
    val channelJid: String,
    val channelName: String? = null,
    val lastSeenAt: String? = null,
    val fromBinding: Boolean = false
)
