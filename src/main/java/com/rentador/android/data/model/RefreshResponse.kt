/*
 * Carries a required success flag with two token strings, each of which may be null.
 */
package com.rentador.android.data.model

data class RefreshResponse(
    val success: Boolean,
    val accessToken: String?,
    val refreshToken: String?
)
