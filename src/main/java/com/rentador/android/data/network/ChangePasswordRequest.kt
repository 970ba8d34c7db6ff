/*
 * Pairs the current password with the new one; both are required.
 */
package com.rentador.android.data.network

data class ChangePasswordRequest(
    val currentPassword: String,
    val newPassword: String,
)
