/*
 * WhatsApp channel patch body: name and active flag default to null, so either can be left out,
 * but a reason is always required.
 */
package com.rentador.android.data.network

data class DealerWhatsappChannelPatchRequest(
    val channelName: String? = null,
    val isActive: Boolean? = null,
    val reason: String,
)
