/*
 * Wraps a profile reply as a success flag and a user that may be null.
 */
package com.rentador.android.data.model

data class ProfileResponse(
    val success: Boolean,
    val user: User?
)
