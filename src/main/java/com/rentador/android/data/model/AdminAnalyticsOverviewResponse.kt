/*
 * Pairs a success flag with overview data, which stays null when not supplied.
 */
package com.rentador.android.data.model

data class AdminAnalyticsOverviewResponse(
    val success: Boolean,
    val data: AdminAnalyticsOverviewData? = null
)
