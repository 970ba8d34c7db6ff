/*
 * Wraps one required plan code string and has no other fields.
 */
package com.rentador.android.data.network

data class BillingUsdtInvoiceRequest(
    val planCode: String,
)
