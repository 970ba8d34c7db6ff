/*
 * Success flag with nullable test data and a message that defaults to null.
 */
package com.rentador.android.data.model

data class NotificationCampaignEmailTestResponse(
    val success: Boolean,
    val data: NotificationCampaignEmailTest?,
    val message: String? = null,
)
