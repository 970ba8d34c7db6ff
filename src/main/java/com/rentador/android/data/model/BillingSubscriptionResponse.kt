/*
 * Pairs a success flag with one subscription, which may be null.
 */
package com.rentador.android.data.model

data class BillingSubscriptionResponse(
    val success: Boolean,
    val data: BillingSubscription?
)
