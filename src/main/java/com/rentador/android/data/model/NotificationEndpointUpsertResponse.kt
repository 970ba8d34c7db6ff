/*
 * Reply to an endpoint upsert call: success flag, optional result and message.
 */
package com.rentador.android.data.model

data class NotificationEndpointUpsertResponse(
    val success: Boolean,
    val data: NotificationEndpointUpsertResult? = null,
    val message: String? = null,
)
