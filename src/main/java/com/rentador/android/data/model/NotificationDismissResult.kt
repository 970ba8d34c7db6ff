/*
 * Holds whether a notification was dismissed, defaulting to false when not supplied.
 */
package com.rentador.android.data.model

data class NotificationDismissResult(
    val dismissed: Boolean = false
)
