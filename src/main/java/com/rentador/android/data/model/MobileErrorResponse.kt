/*
 * Pairs a success flag with an optional result that holds a nullable id.
 */
package com.rentador.android.data.model

data class MobileErrorResponse(
    val success: Boolean,
    val data: MobileErrorResult?,
)
