/*
 * Holds a success flag and a message that cannot be null.
 */
package com.rentador.android.data.model

data class DeleteUserResponse(
    val success: Boolean,
    val message: String
)
