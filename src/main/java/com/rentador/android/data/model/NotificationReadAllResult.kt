/*
 * Holds the count of notifications marked read; the Kotlin constructor defaults it to zero.
 */
package com.rentador.android.data.model

data class NotificationReadAllResult(
    val updatedCount: Int = 0,
)
