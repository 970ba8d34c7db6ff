/*
 * Holds a notification's id, event type and deep link, each of which may be null.
 */
package com.rentador.android.ui

data class NotificationLaunchTarget(
    val notificationId: String?,
    val eventType: String?,
    val deepLink: String?,
)
