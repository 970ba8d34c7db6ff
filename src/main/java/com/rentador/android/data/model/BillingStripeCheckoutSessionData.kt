/*
 * Holds a checkout session's transaction id and optional URL; server confirmation is required
 * unless set false.
 */
package com.rentador.android.data.model

data class BillingStripeCheckoutSessionData(
    val transactionId: String,
    val checkoutUrl: String?,
    val checkoutState: String? = null,
    val requiresServerConfirmation: Boolean = true
)
