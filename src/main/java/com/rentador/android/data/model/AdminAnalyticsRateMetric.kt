/*
 * Holds a rate value, null by default, beside numerator and denominator counts that default to
 * zero.
 */
package com.rentador.android.data.model

data class AdminAnalyticsRateMetric(
    val value: Double? = null,
    val numerator: Int = 0,
    val denominator: Int = 0
)
