/*
 * Wraps an unread-count reply as a success flag, an optional count result and an optional message.
 */
package com.rentador.android.data.model

data class NotificationUnreadCountResponse(
    val success: Boolean,
    val data: NotificationUnreadCountResult? = null,
    val message: String? = null,
)
