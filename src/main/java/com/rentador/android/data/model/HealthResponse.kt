/*
 * Holds a status string and a timestamp string reported together.
 */
package com.rentador.android.data.model

data class HealthResponse(
    val status: String,
    val timestamp: String
)
