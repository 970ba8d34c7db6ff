/*
 * Wraps an AuthStats value with a success flag; stats is never null here.
 */
package com.rentador.android.data.model

data class AuthStatsResponse(
    val success: Boolean,
    val stats: AuthStats
)
