/*
 * Holds one snapshot of host metrics as immutable values, with no parsing or checks of its own.
 */
package com.rentador.android.data.model

data class SystemMetrics(
    val cpu: Int,
    val memory: Int,
    val disk: Int,
    val uptime: String,
    val uptimeHours: Int,
    val uptimeMinutes: Int,
    val platform: String,
    val arch: String,
    val nodeVersion: String,
    val totalMemory: Int,
    val freeMemory: Int,
    val usedMemory: Int
)
