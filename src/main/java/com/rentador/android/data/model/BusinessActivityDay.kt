/*
 * Pairs a date string with an integer count, defaulting to empty and zero.
 */
package com.rentador.android.data.model

data class BusinessActivityDay(
    val date: String = "",
    val active: Int = 0
)
