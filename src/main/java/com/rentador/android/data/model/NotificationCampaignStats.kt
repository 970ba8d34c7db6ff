/*
 * Holds recipient counts plus outbox and delivery outcome counts (enqueued, delivered, skipped,
 * failed), every one defaulting to zero.
 */
package com.rentador.android.data.model

data class NotificationCampaignStats(
    val totalRecipients: Int = 0,
    val activePushEndpointRecipients: Int = 0,
    val pushCapableRecipients: Int = 0,
    val inboxOnlyRecipients: Int = 0,
    val outboxEnqueued: Int = 0,
    val delivered: Int = 0,
    val skipped: Int = 0,
    val failed: Int = 0
)
