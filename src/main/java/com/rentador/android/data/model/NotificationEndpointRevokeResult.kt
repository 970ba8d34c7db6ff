/*
 * Revoke result holding one flag, removed, which defaults to false.
 */
package com.rentador.android.data.model

data class NotificationEndpointRevokeResult(
    val removed: Boolean = false,
)
