/*
 * Dealer subscription request body: expiresAt has no default, so callers must pass it explicitly,
 * even as null; seats and notes may be omitted.
 */
package com.rentador.android.data.network

data class DealerSubscriptionRequest(
    val expiresAt: String?,
    val allowedSeats: Int? = null,
    val notes: String? = null,
    val reason: String,
)
