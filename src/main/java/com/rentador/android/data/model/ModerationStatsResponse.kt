/*
 * Wraps moderation statistics; stats defaults to a ModerationStats of zero counts.
 */
package com.rentador.android.data.model

data class ModerationStatsResponse(
    val success: Boolean,
    val stats: ModerationStats = ModerationStats()
)
