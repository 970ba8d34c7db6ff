/*
 * Holds one page of billing transactions with total, limit and offset counts.
 */
package com.rentador.android.data.model

data class BillingTransactionsResponse(
    val success: Boolean,
    val data: List<BillingTransaction> = emptyList(),
    val total: Int = 0,
    val limit: Int = 0,
    val offset: Int = 0
)
