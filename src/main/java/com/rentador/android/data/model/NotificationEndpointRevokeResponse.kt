/*
 * Reply to an endpoint revoke call: success flag, optional result and message.
 */
package com.rentador.android.data.model

data class NotificationEndpointRevokeResponse(
    val success: Boolean,
    val data: NotificationEndpointRevokeResult? = null,
    val message: String? = null,
)
