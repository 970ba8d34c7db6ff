/*
 * Holds one row of per-user analytics: an ID, a required segment, and optional names, subscription
 * details and event timestamps.
 */
package com.rentador.android.data.model

/**
 * Timestamps stay as raw nullable Strings and are not parsed here; only userId and currentSegment
 * lack defaults, so both must always be given.
 */
data class AdminAnalyticsDealerRow(
    val userId: String,
    val username: String? = null,
    val companyName: String? = null,
    val dealerName: String? = null,
    val currentSegment: String,
    val subscriptionStatus: String? = null,
    val planCode: String? = null,
    val provider: String? = null,
    val trialStartedAt: String? = null,
    val trialExpiresAt: String? = null,
    val firstLoginAt: String? = null,
    val firstValueAt: String? = null,
    val lastMeaningfulActivityAt: String? = null,
    val latestPaywallAt: String? = null,
    val latestBillingOpenAt: String? = null,
    val latestCheckoutAt: String? = null,
    val latestPaymentPaidAt: String? = null,
    val latestPaymentFailedAt: String? = null,
    val latestSubscriptionActivatedAt: String? = null,
    val latestSubscriptionRenewedAt: String? = null,
    val latestEventAt: String? = null
)
