/*
 * Groups the overview's event counts and three Double rates; every field defaults to zero, so the
 * no-argument constructor yields all zeros.
 */
package com.rentador.android.data.model

data class AdminAnalyticsOverviewCards(
    val trialStarts: Int = 0,
    val firstValueDealers: Int = 0,
    val paywallHits: Int = 0,
    val billingOpens: Int = 0,
    val checkoutStarts: Int = 0,
    val paidConversions: Int = 0,
    val trialToPaidRate: Double = 0.0,
    val paywallToBillingRate: Double = 0.0,
    val checkoutCompletionRate: Double = 0.0
)
