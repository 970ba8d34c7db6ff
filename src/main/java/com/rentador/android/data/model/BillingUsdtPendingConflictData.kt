/*
 * Pairs a requested plan with an existing invoice; every field may be null.
 */
package com.rentador.android.data.model

data class BillingUsdtPendingConflictData(
    val requestedPlanCode: String? = null,
    val requestedPlanName: String? = null,
    val existingInvoice: BillingUsdtInvoiceData? = null
)
