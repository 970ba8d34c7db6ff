/*
 * Turns any failed request into a message for the user and clears every loading flag, so no
 * spinner stays on after an error.
 */
package com.rentador.android.ui.viewmodels

import androidx.lifecycle.viewModelScope

import java.io.IOException

import kotlinx.coroutines.launch

import retrofit2.HttpException

internal fun DealerRegistrationsViewModel.handleError(throwable: Throwable) {
    viewModelScope.launch {
        val message = when (throwable) {
            is HttpException -> {
                // A 401 also triggers the sign-out handling before the fixed session message is
                // shown.
                if (throwable.code() == 401) {
                    handleUnauthorized()
                    "Session expired. Please sign in again."
                } else {
                    parseHttpErrorMessage(throwable, "Unexpected error")
                }
            }
            is IOException -> "Network error. Please try again."
            else -> throwable.message ?: "Unexpected error"
        }
        // A failure also drops any earlier success message so the two never show together.
        _uiState.value = _uiState.value.copy(
            isLoading = false,
            channelLoading = false,
            knownChannelsLoading = false,
            auditLoading = false,
            errorMessage = message,
            successMessage = null
        )
    }
}
