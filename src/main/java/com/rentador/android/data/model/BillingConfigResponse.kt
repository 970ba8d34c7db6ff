/*
 * Pairs a success flag with billing data, which may be null.
 */
package com.rentador.android.data.model

data class BillingConfigResponse(
    val success: Boolean,
    val data: BillingConfigData?
)
