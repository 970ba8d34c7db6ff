/*
 * Carries a campaign action's outcome: a success flag, an optional message and an optional
 * campaign.
 */
package com.rentador.android.data.model

data class NotificationCampaignActionResponse(
    val success: Boolean,
    val message: String? = null,
    val data: NotificationCampaign? = null
)
