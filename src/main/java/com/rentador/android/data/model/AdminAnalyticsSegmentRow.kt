/*
 * Holds one segment label, which is required, with a count defaulting to zero.
 */
package com.rentador.android.data.model

data class AdminAnalyticsSegmentRow(
    val segment: String,
    val count: Int = 0,
)
