/*
 * Wraps a single mark-read reply as a success flag, an optional result and an optional message.
 */
package com.rentador.android.data.model

data class NotificationReadResponse(
    val success: Boolean,
    val data: NotificationReadResult? = null,
    val message: String? = null,
)
