/*
 * Six required email counts, queued through skipped, with no defaults or computed totals.
 */
package com.rentador.android.data.model

data class NotificationCampaignEmailStats(
    val queued: Int,
    val accepted: Int,
    val bounced: Int,
    val failed: Int,
    val unknown: Int,
    val skipped: Int,
)
