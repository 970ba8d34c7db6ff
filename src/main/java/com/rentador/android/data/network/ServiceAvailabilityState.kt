/*
 * Availability snapshot: current interruption or null, a checking flag and a recovery version.
 */
package com.rentador.android.data.network

data class ServiceAvailabilityState(
    val interruption: ServiceInterruption? = null,
    val checking: Boolean = false,
    val recoveryVersion: Long = 0
)
