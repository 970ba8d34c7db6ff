package com.rentador.android.data.model

/**
 * Holds a success flag and a message, plus an error string and a retryAfter integer that may be
 * null.
 */
data class ErrorResponse(
    val success: Boolean,
    val message: String,
    val error: String?,
    val retryAfter: Int?
)
