/*
 * Pairs an entity type with its id, both as required strings.
 */
package com.rentador.android.data.model

data class NotificationEntityRef(
    val entityType: String,
    val entityId: String,
)
