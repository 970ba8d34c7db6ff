/*
 * Counts of eligible and excluded email recipients, both required, with no defaults.
 */
package com.rentador.android.data.model

data class NotificationCampaignEmailAudience(
    val eligible: Int,
    val excluded: Int,
)
