/*
 * Holds optional counters, a blocked flag, a time string and a Long reset, all null by default.
 */
package com.rentador.android.data.model

data class RateLimitInfo(
    val requestCount: Int? = null,
    val isBlocked: Boolean? = null,
    val lastRequestTime: String? = null,
    val remaining: Int? = null,
    val reset: Long? = null
)
