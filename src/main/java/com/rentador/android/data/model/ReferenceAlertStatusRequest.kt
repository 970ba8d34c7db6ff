/*
 * Asks for alert status of several references under one direction.
 */
package com.rentador.android.data.model

data class ReferenceAlertStatusRequest(
    val direction: String,
    val references: List<String>
)
