/*
 * Holds one notification campaign's content, targeting, delivery state and audit trail as
 * immutable values. The send, start, sent, cancel and fail timestamps and their actor fields are
 * plain strings that default to null. Stats defaults to an empty NotificationCampaignStats.
 */
package com.rentador.android.data.model

/**
 * Status and deliveryMode are plain strings, so nothing here limits their values.
 */
data class NotificationCampaign(
    val id: String,
    val campaignKey: String,
    val status: String,
    val title: String,
    val body: String,
    val deepLink: String? = null,
    val audienceSegments: List<String> = emptyList(),
    val deliveryMode: String,
    val preview: NotificationCampaignPreview? = null,
    val stats: NotificationCampaignStats = NotificationCampaignStats(),
    val sendRequestedAt: String? = null,
    val sendStartedAt: String? = null,
    val sentAt: String? = null,
    val cancelledAt: String? = null,
    val failedAt: String? = null,
    val createdBy: String,
    val updatedBy: String,
    val sendRequestedBy: String? = null,
    val cancelledBy: String? = null,
    val lastError: String? = null,
    val createdAt: String,
    val updatedAt: String
)
