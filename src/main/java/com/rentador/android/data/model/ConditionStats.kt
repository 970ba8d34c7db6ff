/*
 * Holds a count with an id that Gson reads from the JSON key "_id".
 */
package com.rentador.android.data.model

import com.google.gson.annotations.SerializedName

data class ConditionStats(
    @SerializedName("_id")
    val id: String?,
    val count: Int
)
