/*
 * Login credentials: an identifier and a password, both required and non-null.
 */
package com.rentador.android.data.network

data class LoginRequest(
    val identifier: String,
    val password: String,
)
