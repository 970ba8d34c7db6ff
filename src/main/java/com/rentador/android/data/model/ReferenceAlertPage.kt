/*
 * Holds one page of alert rules and an optional cursor, both defaulting to empty.
 */
package com.rentador.android.data.model

data class ReferenceAlertPage(val rules: List<ReferenceAlertRule> = emptyList(), val nextCursor: String? = null)
