package com.rentador.android.data.model

/**
 * Password Change Response
 */
data class ChangePasswordResponse(
    val success: Boolean,
    val message: String?,
    val accessToken: String? = null,
    val refreshToken: String? = null,
    val user: User? = null
)
