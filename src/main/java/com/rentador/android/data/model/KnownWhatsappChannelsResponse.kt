/*
 * Success flag plus channel list, which defaults to empty; total defaults to zero.
 */
package com.rentador.android.data.model

data class KnownWhatsappChannelsResponse(
    val success: Boolean,
    val data: List<KnownWhatsappChannelItem> = emptyList(),
    val total: Int = 0,
    val message: String? = null
)
