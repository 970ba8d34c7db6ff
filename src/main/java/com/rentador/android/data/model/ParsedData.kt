/*
 * Groups parsed values, each nullable, so any one of them can be missing without affecting the
 * others.
 */
package com.rentador.android.data.model

data class ParsedData(
    val reference: String?,
    val dialColor: String?,
    val condition: String?,
    val year: Int?,
    val price: Double?,
    val currency: String?,
)
