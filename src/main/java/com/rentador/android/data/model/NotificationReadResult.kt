/*
 * Reports whether marking one notification read changed it; the Kotlin constructor defaults this
 * to false.
 */
package com.rentador.android.data.model

data class NotificationReadResult(
    val changed: Boolean = false,
)
