/*
 * Login outcome; every field except success is nullable, so tokens and user need null checks.
 */
package com.rentador.android.data.model

data class LoginResponse(
    val success: Boolean,
    val accessToken: String?,
    val refreshToken: String?,
    val user: User?,
    val message: String?,
    val attemptsRemaining: Int?,
    val timestamp: Long?
)
