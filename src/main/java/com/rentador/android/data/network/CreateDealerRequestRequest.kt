/*
 * Needs a reference; condition defaults to "any", and year and comment default to null.
 */
package com.rentador.android.data.network

data class CreateDealerRequestRequest(
    val reference: String,
    val condition: String = "any",
    val year: Int? = null,
    val comment: String? = null,
)
