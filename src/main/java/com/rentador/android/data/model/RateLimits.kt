/*
 * Groups four optional RateLimitInfo values under separate fields, each defaulting to null.
 */
package com.rentador.android.data.model

data class RateLimits(
    val auth: RateLimitInfo? = null,
    val api: RateLimitInfo? = null,
    val openai: RateLimitInfo? = null,
    val gemini: RateLimitInfo? = null
)
