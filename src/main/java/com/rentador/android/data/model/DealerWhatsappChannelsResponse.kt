/*
 * Wraps channel items, with an empty list and a null message when not passed.
 */
package com.rentador.android.data.model

data class DealerWhatsappChannelsResponse(
    val success: Boolean,
    val data: List<DealerWhatsappChannelItem> = emptyList(),
    val message: String? = null
)
