/*
 * Carries only an id, which may be null.
 */
package com.rentador.android.data.model

data class MobileErrorResult(
    val id: String?,
)
