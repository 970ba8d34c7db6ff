/*
 * Carries a search failure's message, retry delay in seconds, code and optional subscription
 * details.
 */
package com.rentador.android.ui.viewmodels

internal data class SearchServerError(
    val message: String,
    val retryAfterSeconds: Int,
    val code: String,
    val subscriptionStatus: String? = null,
    val subscriptionExpiresAt: String? = null
)
