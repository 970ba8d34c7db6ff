/*
 * Gson-mapped statistics row; `id` is read from the JSON `_id` key.
 */
package com.rentador.android.data.model

import com.google.gson.annotations.SerializedName

data class AIModelStats(
    @SerializedName("_id") val id: String,
    val count: Int,
    val avgProcessingTime: Double
)
