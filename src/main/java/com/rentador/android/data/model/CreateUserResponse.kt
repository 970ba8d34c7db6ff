/*
 * Reply to user creation; message is always present, but user may be null.
 */
package com.rentador.android.data.model

data class CreateUserResponse(
    val success: Boolean,
    val message: String,
    val user: User?
)
