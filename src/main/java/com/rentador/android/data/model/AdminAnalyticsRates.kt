/*
 * Groups three stage-to-stage rate metrics; each defaults to a metric with a null value and zero
 * counts.
 */
package com.rentador.android.data.model

data class AdminAnalyticsRates(
    val paywallToBilling: AdminAnalyticsRateMetric = AdminAnalyticsRateMetric(),
    val billingToCheckout: AdminAnalyticsRateMetric = AdminAnalyticsRateMetric(),
    val checkoutToPaid: AdminAnalyticsRateMetric = AdminAnalyticsRateMetric()
)
