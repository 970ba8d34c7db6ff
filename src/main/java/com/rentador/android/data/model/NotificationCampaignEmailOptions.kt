/*
 * Names an email template and maps string keys to NotificationCampaignEmailText copy.
 */
package com.rentador.android.data.model

data class NotificationCampaignEmailOptions(
    val template: String,
    val copy: Map<String, NotificationCampaignEmailText>,
)
