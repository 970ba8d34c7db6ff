/*
 * Holds a dealer account status change: status and reason are required, notes are optional.
 */
package com.rentador.android.data.network

data class DealerAccountStatusRequest(
    val status: String,
    val notes: String? = null,
    val reason: String,
)
