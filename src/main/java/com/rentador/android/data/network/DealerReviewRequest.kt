/*
 * Carries a dealer review action; notes, the subscription expiry string and reason are optional.
 */
package com.rentador.android.data.network

data class DealerReviewRequest(
    val action: String,
    val notes: String? = null,
    val subscriptionExpiresAt: String? = null,
    val reason: String? = null,
)
