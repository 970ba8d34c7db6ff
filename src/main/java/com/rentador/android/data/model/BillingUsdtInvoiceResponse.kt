/*
 * Result of an invoice request; only success is required, and data or pendingConflict may be null.
 */
package com.rentador.android.data.model

data class BillingUsdtInvoiceResponse(
    val success: Boolean,
    val message: String? = null,
    val code: String? = null,
    val data: BillingUsdtInvoiceData? = null,
    val pendingConflict: BillingUsdtPendingConflictData? = null
)
