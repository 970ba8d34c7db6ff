/*
 * Campaign preview request taking audience segments and a delivery mode, both required with no
 * defaults.
 */
package com.rentador.android.data.network

data class NotificationCampaignPreviewRequest(
    val audienceSegments: List<String>,
    val deliveryMode: String,
)
