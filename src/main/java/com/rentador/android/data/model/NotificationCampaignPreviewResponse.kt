/*
 * Wraps a preview result, with message and data null unless supplied.
 */
package com.rentador.android.data.model

data class NotificationCampaignPreviewResponse(
    val success: Boolean,
    val message: String? = null,
    val data: NotificationCampaignPreview? = null
)
