/*
 * Pairs a success flag with the list of users returned.
 */
package com.rentador.android.data.model

data class UsersResponse(
    val success: Boolean,
    val users: List<User>
)
