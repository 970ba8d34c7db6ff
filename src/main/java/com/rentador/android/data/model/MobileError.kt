/*
 * Holds one stored error record as read by Gson, mapping the JSON key _id to id and snake_case
 * keys to camelCase properties.
 */
package com.rentador.android.data.model

import com.google.gson.annotations.SerializedName

data class MobileError(
    @SerializedName("_id") val id: String,
    val type: String?,
    val message: String?,
    val severity: String?,
    @SerializedName("app_version") val appVersion: String?,
    @SerializedName("os_version") val osVersion: String?,
    @SerializedName("last_occurrence") val lastOccurrence: String?,
    val count: Int?,
    val breadcrumbs: List<String>? = emptyList(),
)
