/*
 * Counts entries for one provider and plan pair, defaulting to zero.
 */
package com.rentador.android.data.model

data class BusinessDistribution(
    val provider: String = "",
    val plan: String = "",
    val count: Int = 0,
)
