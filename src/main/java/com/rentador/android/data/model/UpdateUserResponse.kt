/*
 * Carries a success flag, a message and an optional updated User.
 */
package com.rentador.android.data.model

data class UpdateUserResponse(
    val success: Boolean,
    val message: String,
    val user: User?
)
