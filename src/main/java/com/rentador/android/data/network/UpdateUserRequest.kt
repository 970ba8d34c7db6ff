/*
 * Every field defaults to null, so a request can carry only some of them.
 */
package com.rentador.android.data.network

data class UpdateUserRequest(
    val email: String? = null,
    val role: String? = null,
    val isActive: Boolean? = null,
    val password: String? = null
)
