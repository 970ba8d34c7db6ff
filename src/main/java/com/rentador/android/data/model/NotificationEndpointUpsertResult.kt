/*
 * Upsert result carrying an optional endpointId, which is null by default.
 */
package com.rentador.android.data.model

data class NotificationEndpointUpsertResult(
    val endpointId: String? = null,
)
