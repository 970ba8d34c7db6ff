/*
 * Logout result: a required success flag and an optional message.
 */
package com.rentador.android.data.model

data class LogoutResponse(
    val success: Boolean,
    val message: String?
)
