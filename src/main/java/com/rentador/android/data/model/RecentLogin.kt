/*
 * Pairs a required username with its lastLogin string, and neither field may be null.
 */
package com.rentador.android.data.model

data class RecentLogin(
    val username: String,
    val lastLogin: String
)
