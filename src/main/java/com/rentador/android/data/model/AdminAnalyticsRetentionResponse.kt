/*
 * Pairs a success flag with optional retention data, which defaults to null, so readers must check
 * it before use.
 */
package com.rentador.android.data.model

data class AdminAnalyticsRetentionResponse(
    val success: Boolean,
    val data: AdminAnalyticsRetentionData? = null,
)
