/*
 * JSON request body for the refresh call, holding only the refresh token.
 */
package com.rentador.android.data.network

data class RefreshRequest(
    val refreshToken: String
)
