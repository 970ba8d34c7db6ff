/*
 * Holds a portal session's customer id and URL, either of which may be null.
 */
package com.rentador.android.data.model

data class BillingStripePortalSessionData(
    val customerId: String?,
    val portalUrl: String?
)
