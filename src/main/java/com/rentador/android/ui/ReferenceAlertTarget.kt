/*
 * Resolved alert destination; the resolver sets direction to "requests" or "offers" and a
 * normalized reference.
 */
package com.rentador.android.ui

data class ReferenceAlertTarget(
    val direction: String,
    val reference: String,
)
