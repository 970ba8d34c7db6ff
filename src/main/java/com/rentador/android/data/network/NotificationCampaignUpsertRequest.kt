/*
 * Campaign upsert body: deepLink is the only optional field and defaults to null; title, body,
 * segments and delivery mode are required.
 */
package com.rentador.android.data.network

data class NotificationCampaignUpsertRequest(
    val title: String,
    val body: String,
    val deepLink: String? = null,
    val audienceSegments: List<String>,
    val deliveryMode: String,
)
