/*
 * Pairs a success flag with optional message, code and checkout data, all null by default.
 */
package com.rentador.android.data.model

data class BillingStripeCheckoutSessionResponse(
    val success: Boolean,
    val message: String? = null,
    val code: String? = null,
    val data: BillingStripeCheckoutSessionData? = null
)
