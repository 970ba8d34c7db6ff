/*
 * Pairs a success flag with an optional AccountDeletionItem, null when omitted.
 */
package com.rentador.android.data.model

data class AccountDeletionResponse(
    val success: Boolean,
    val data: AccountDeletionItem? = null
)
