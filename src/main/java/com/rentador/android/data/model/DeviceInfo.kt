package com.rentador.android.data.model

/**
 * Holds a model and a manufacturer string, both null when not passed.
 */
data class DeviceInfo(
    val model: String? = null,
    val manufacturer: String? = null
)
