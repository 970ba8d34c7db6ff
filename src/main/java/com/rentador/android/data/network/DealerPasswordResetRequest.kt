/*
 * Asks for a dealer password reset; mode defaults to "generated" and temporaryPassword is
 * optional.
 */
package com.rentador.android.data.network

data class DealerPasswordResetRequest(
    val mode: String = "generated",
    val temporaryPassword: String? = null,
    val reason: String,
)
