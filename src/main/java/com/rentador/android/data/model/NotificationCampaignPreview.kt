/*
 * Holds recipient counts computed before sending, each defaulting to zero, with computedAt
 * nullable and the breakdown defaulting to its no-argument instance.
 */
package com.rentador.android.data.model

data class NotificationCampaignPreview(
    val computedAt: String? = null,
    val totalRecipients: Int = 0,
    val activePushEndpointRecipients: Int = 0,
    val pushCapableRecipients: Int = 0,
    val inboxOnlyRecipients: Int = 0,
    val audienceBreakdown: NotificationCampaignAudienceBreakdown = NotificationCampaignAudienceBreakdown()
)
