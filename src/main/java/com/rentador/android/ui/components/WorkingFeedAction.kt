/*
 * Pairs a label with its click handler; enabled defaults to true.
 */
package com.rentador.android.ui.components

data class WorkingFeedAction(
    val label: String,
    val onClick: () -> Unit,
    val enabled: Boolean = true,
)
