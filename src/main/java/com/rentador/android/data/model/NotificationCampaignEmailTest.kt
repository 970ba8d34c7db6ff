/*
 * Identifier and status of an email test, both required plain strings.
 */
package com.rentador.android.data.model

data class NotificationCampaignEmailTest(
    val id: String,
    val status: String,
)
