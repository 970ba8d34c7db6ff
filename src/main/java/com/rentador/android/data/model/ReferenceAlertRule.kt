/*
 * Holds one alert rule tying a reference to a direction, with an active flag, version number and
 * optional string timestamps.
 */
package com.rentador.android.data.model

data class ReferenceAlertRule(
    val id: String = "",
    val direction: String,
    val reference: String,
    val active: Boolean = false,
    val version: Long = 0,
    val modelLabel: String? = null,
    val activatedAt: String? = null,
    val createdAt: String? = null,
    val updatedAt: String? = null
)
