/*
 * Request body that pairs a message id with the text to send.
 */
package com.rentador.android.data.network

data class SendWhatsAppMessageRequest(
    val messageId: String,
    val text: String
)
