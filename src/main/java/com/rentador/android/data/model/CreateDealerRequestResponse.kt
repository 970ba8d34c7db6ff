/*
 * Reply wrapper where only success is required; message and data default to null.
 */
package com.rentador.android.data.model

data class CreateDealerRequestResponse(
    val success: Boolean,
    val message: String? = null,
    val data: CreateDealerRequestData? = null
)
