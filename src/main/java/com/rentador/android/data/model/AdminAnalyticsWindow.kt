/*
 * Describes a time window by optional from and to strings plus a day count that defaults to zero.
 */
package com.rentador.android.data.model

data class AdminAnalyticsWindow(
    val from: String? = null,
    val to: String? = null,
    val days: Int = 0,
)
