/*
 * One inbox page: items default to empty, and nextCursor is optional.
 */
package com.rentador.android.data.model

data class NotificationInboxResponse(
    val success: Boolean,
    val data: List<NotificationInboxItem> = emptyList(),
    val nextCursor: String? = null,
    val message: String? = null,
)
