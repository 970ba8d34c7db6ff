/*
 * Email sample of subject, locale and HTML text, all required and non-null.
 */
package com.rentador.android.data.model

data class NotificationCampaignEmailSample(
    val subject: String,
    val locale: String,
    val html: String,
)
