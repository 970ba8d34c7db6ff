/*
 * Carries a plan code and optional success and cancel URLs, defaulting to null.
 */
package com.rentador.android.data.network

data class BillingStripeCheckoutSessionRequest(
    val planCode: String,
    val successUrl: String? = null,
    val cancelUrl: String? = null,
)
