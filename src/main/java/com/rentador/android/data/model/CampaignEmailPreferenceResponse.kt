/*
 * Wraps one CampaignEmailPreference under a single data field.
 */
package com.rentador.android.data.model

/**
 * The data field is required and not nullable.
 */
data class CampaignEmailPreferenceResponse(
    val data: CampaignEmailPreference
)
