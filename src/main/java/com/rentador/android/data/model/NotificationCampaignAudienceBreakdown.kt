/*
 * Counts two audience groups, each defaulting to zero when not given.
 */
package com.rentador.android.data.model

data class NotificationCampaignAudienceBreakdown(
    val active_admins: Int = 0,
    val active_dealers_with_access: Int = 0
)
