/*
 * Carries the unread notification count; the Kotlin constructor defaults it to zero.
 */
package com.rentador.android.data.model

data class NotificationUnreadCountResult(
    val unreadCount: Int = 0,
)
