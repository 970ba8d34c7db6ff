/*
 * Input for an email preview; every field is required and only deepLink may be null.
 */
package com.rentador.android.data.model

data class NotificationCampaignEmailPreviewInput(
    val title: String,
    val body: String,
    val deepLink: String?,
    val locale: String,
    val email: NotificationCampaignEmailOptions,
)
