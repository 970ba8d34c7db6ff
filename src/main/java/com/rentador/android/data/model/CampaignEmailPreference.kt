/*
 * Pairs whether opting in to campaign email is allowed with whether it is on.
 */
package com.rentador.android.data.model

/**
 * Both flags are required; neither has a default.
 */
data class CampaignEmailPreference(
    val canOptIn: Boolean,
    val optedIn: Boolean
)
