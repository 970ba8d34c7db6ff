/*
 * Bundles the window, cards and rates for the overview; each part defaults to its own no-argument
 * instance, never null.
 */
package com.rentador.android.data.model

data class AdminAnalyticsOverviewData(
    val window: AdminAnalyticsWindow = AdminAnalyticsWindow(),
    val cards: AdminAnalyticsOverviewCards = AdminAnalyticsOverviewCards(),
    val rates: AdminAnalyticsRates = AdminAnalyticsRates()
)
