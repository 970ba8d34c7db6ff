/*
 * Holds a success flag and a message that may be null.
 */
package com.rentador.android.data.model

data class DealerSimpleAdminActionResponse(
    val success: Boolean,
    val message: String?
)
