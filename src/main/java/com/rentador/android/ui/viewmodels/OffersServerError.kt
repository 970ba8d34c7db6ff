/*
 * Holds an error's message, code and retry-after seconds; both subscription fields default to null
 * when omitted.
 */
package com.rentador.android.ui.viewmodels

internal data class OffersServerError(
    val message: String,
    val retryAfterSeconds: Int,
    val code: String,
    val subscriptionStatus: String? = null,
    val subscriptionExpiresAt: String? = null
)
