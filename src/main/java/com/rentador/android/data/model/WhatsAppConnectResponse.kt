/*
 * Holds the success flag, message and status string of a connect reply.
 */
package com.rentador.android.data.model

data class WhatsAppConnectResponse(
    val success: Boolean,
    val message: String,
    val status: String
)
