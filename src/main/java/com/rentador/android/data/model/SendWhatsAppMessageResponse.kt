/*
 * Holds the reply to a send-message request, as parsed by Gson: a success flag plus optional text,
 * message key, target and delivery channel.
 */
package com.rentador.android.data.model

import com.google.gson.annotations.SerializedName

data class SendWhatsAppMessageResponse(
    val success: Boolean,
    val message: String?,
    @SerializedName("baileysMessageKey") val baileysMessageKey: String?,
    @SerializedName("targetJid") val targetJid: String?,
    @SerializedName("deliveryChannel") val deliveryChannel: String?
)
