/*
 * Immutable value with a qr string that may be null, a status that is always present and an
 * optional message.
 */
package com.rentador.android.data.model

data class QRCodeResponse(
    val qr: String?,
    val status: String,
    val message: String?
)
