/*
 * Holds a subject and body text pair, both required non-null strings.
 */
package com.rentador.android.data.model

data class NotificationCampaignEmailText(
    val subject: String,
    val body: String
)
