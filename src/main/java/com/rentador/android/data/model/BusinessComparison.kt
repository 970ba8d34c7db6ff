/*
 * Holds two strings, from and toExclusive, each empty unless given.
 */
package com.rentador.android.data.model

data class BusinessComparison(
    val from: String = "",
    val toExclusive: String = ""
)
