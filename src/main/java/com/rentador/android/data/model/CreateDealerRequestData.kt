/*
 * Holds one dealer request; every field is nullable and defaults to null, so any subset can be
 * set.
 */
package com.rentador.android.data.model

import com.google.gson.annotations.SerializedName

data class CreateDealerRequestData(
    val id: String? = null,
    @SerializedName("requestOrigin") val requestOrigin: String? = null,
    val reference: String? = null,
    val condition: String? = null,
    val year: Int? = null,
    val comment: String? = null
)
