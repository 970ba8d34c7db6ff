/*
 * User details with a required role string; isActive defaults to true.
 */
package com.rentador.android.data.network

data class CreateUserRequest(
    val username: String,
    val email: String,
    val password: String,
    val role: String,
    val isActive: Boolean = true,
)
