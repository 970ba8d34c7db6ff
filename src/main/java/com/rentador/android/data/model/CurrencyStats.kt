/*
 * Aggregate row whose JSON "_id" key is read into id, alongside count and avgPrice.
 */
package com.rentador.android.data.model

import com.google.gson.annotations.SerializedName

data class CurrencyStats(
    @SerializedName("_id") val id: String,
    val count: Int,
    val avgPrice: Double
)
