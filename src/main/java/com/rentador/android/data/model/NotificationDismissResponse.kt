/*
 * Wraps a dismiss outcome, with data and message null unless supplied.
 */
package com.rentador.android.data.model

data class NotificationDismissResponse(
    val success: Boolean,
    val data: NotificationDismissResult? = null,
    val message: String? = null
)
