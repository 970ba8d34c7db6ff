/*
 * Carries a campaign draft's title, body and audience segments within this module.
 */
package com.rentador.android.ui.viewmodels

internal data class NormalizedCampaignDraft(
    val title: String,
    val body: String,
    val audienceSegments: List<String>
)
