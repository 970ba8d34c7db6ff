/*
 * Holds dealer registration items with total, limit and offset counts; message defaults to null.
 */
package com.rentador.android.data.model

data class DealerRegistrationsResponse(
    val success: Boolean,
    val data: List<DealerRegistrationItem>,
    val total: Int,
    val limit: Int,
    val offset: Int,
    val message: String? = null,
)
