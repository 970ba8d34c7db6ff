/*
 * Pairs a success flag with deletion items; the constructor defaults data to empty and total to
 * zero.
 */
package com.rentador.android.data.model

data class AccountDeletionListResponse(
    val success: Boolean,
    val data: List<AccountDeletionItem> = emptyList(),
    val total: Int = 0
)
