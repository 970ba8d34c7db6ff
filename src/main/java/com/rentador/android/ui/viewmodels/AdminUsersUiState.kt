/*
 * Immutable snapshot holding a loading flag, the user list, and optional error and success
 * messages.
 */
package com.rentador.android.ui.viewmodels

import com.rentador.android.data.model.User

data class AdminUsersUiState(
    val isLoading: Boolean = false,
    val users: List<User> = emptyList(),
    val errorMessage: String? = null,
    val successMessage: String? = null
) {
    /**
     * Set once from errorMessage when the object is built.
     */
    val error: String? = errorMessage
}
