/*
 * Holds one retention figure as a count and a rate, both defaulting to zero.
 */
package com.rentador.android.data.model

data class AdminAnalyticsRetentionBucket(
    val count: Int = 0,
    val rate: Double = 0.0,
)
