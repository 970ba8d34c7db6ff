package com.rentador.android.data.model

/**
 * Callers must handle a null message as well as a null temporaryPassword.
 */
data class DealerPasswordResetResponse(
    val success: Boolean,
    val message: String?,
    /** Null jika tidak dikirim */
    val temporaryPassword: String? = null,
)
