/*
 * Holds who reported a sale offer mismatch; only userId is non-null.
 */
package com.rentador.android.data.model

data class SaleOfferMismatchReporter(
    val userId: String,
    val username: String?,
    val source: String?,
    val reportedAt: String?
)
