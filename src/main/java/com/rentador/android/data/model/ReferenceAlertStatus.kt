/*
 * Groups the alert rules found for one direction; rules defaults to empty.
 */
package com.rentador.android.data.model

data class ReferenceAlertStatus(
    val direction: String,
    val rules: List<ReferenceAlertRule> = emptyList()
)
