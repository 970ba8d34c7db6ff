/*
 * Pairs a success flag with dated series rows; the list defaults to empty rather than null.
 */
package com.rentador.android.data.model

data class AdminAnalyticsSeriesResponse(
    val success: Boolean,
    val data: List<AdminAnalyticsSeriesRow> = emptyList(),
)
