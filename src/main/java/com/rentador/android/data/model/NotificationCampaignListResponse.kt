/*
 * Holds one page of campaigns with total, limit and offset counts, each defaulting to zero.
 */
package com.rentador.android.data.model

data class NotificationCampaignListResponse(
    val success: Boolean,
    val data: List<NotificationCampaign> = emptyList(),
    val total: Int = 0,
    val limit: Int = 0,
    val offset: Int = 0,
    val message: String? = null
)
