/*
 * Wraps a mark-all-read reply as a success flag, an optional result and an optional message.
 */
package com.rentador.android.data.model

data class NotificationReadAllResponse(
    val success: Boolean,
    val data: NotificationReadAllResult? = null,
    val message: String? = null,
)
