/*
 * Holds one optional return URL, which is null unless the caller sets it.
 */
package com.rentador.android.data.network

data class BillingStripePortalSessionRequest(
    val returnUrl: String? = null,
)
