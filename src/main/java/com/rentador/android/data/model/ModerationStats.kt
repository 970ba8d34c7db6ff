/*
 * Holds moderation counts; every field defaults to zero or an empty map.
 */
package com.rentador.android.data.model

data class ModerationStats(
    val total: Int = 0,
    val active: Int = 0,
    val inactive: Int = 0,
    val byRole: Map<String, Int> = emptyMap()
)
