/*
 * Groups a current password, a reason text and a confirmation flag.
 */
package com.rentador.android.data.model

data class AccountDeletionRequest(
    val currentPassword: String,
    val reason: String,
    val confirmed: Boolean
)
