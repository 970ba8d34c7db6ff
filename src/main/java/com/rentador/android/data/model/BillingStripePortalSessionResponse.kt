/*
 * Pairs a success flag with optional message, code and portal data, all null by default.
 */
package com.rentador.android.data.model

data class BillingStripePortalSessionResponse(
    val success: Boolean,
    val message: String? = null,
    val code: String? = null,
    val data: BillingStripePortalSessionData? = null
)
