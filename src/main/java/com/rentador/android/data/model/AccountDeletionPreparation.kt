/*
 * Holds one required text note as an immutable value with no default.
 */
package com.rentador.android.data.model

data class AccountDeletionPreparation(
    val preparationNote: String
)
