/*
 * Describes one account deletion entry, with its status and all of its timestamps held as strings.
 */
package com.rentador.android.data.model

/**
 * Only id, status, createdAt and dueAt must be passed; the other text fields default to empty or
 * null, and canCancel defaults to false.
 */
data class AccountDeletionItem(
    val id: String,
    val status: String,
    val createdAt: String,
    val dueAt: String,
    val startedAt: String? = null,
    val completedAt: String? = null,
    val canCancel: Boolean = false,
    val userId: String? = null,
    val name: String = "",
    val email: String = "",
    val reason: String = "",
    val lastError: String = "",
    val preparedAt: String? = null,
    val preparationNote: String? = null
)
