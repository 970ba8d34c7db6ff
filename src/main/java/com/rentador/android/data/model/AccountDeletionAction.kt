/*
 * Pairs an optional deletion requestId with a confirmation flag; by default, confirmed is true and
 * requestId is null.
 */
package com.rentador.android.data.model

data class AccountDeletionAction(
    val requestId: String? = null,
    val confirmed: Boolean = true
)
