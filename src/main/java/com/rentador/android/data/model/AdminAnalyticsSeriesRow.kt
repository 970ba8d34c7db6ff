/*
 * Holds one dated row of six event counts, from trial starts to paid conversions; the date is
 * required and each count defaults to zero.
 */
package com.rentador.android.data.model

data class AdminAnalyticsSeriesRow(
    val date: String,
    val trialStarts: Int = 0,
    val firstValueDealers: Int = 0,
    val paywallHits: Int = 0,
    val billingOpens: Int = 0,
    val checkoutStarts: Int = 0,
    val paidConversions: Int = 0,
)
