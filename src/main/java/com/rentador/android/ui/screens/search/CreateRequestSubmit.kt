/*
 * Runs the create-request call and resets the submitting flag. On success it calls onCreated; on
 * failure it stores the error text in submitError, using a localized message when the error has
 * none.
 */
package com.rentador.android.ui.screens.search

import android.content.Context

import androidx.compose.runtime.MutableState

import com.rentador.android.R

internal suspend fun submitCreateRequest(
    createRequest: suspend (String, String, Int?, String) -> Result<Unit>,
    normalizedRef: String,
    normalizedYear: Int?,
    condition: MutableState<String>,
    comment: MutableState<String>,
    submitting: MutableState<Boolean>,
    submitError: MutableState<String?>,
    onCreated: () -> Unit,
    context: Context,
) {
    submitError.value = null
    val result = createRequest(normalizedRef, condition.value, normalizedYear, comment.value)
    // Reset once the call returns and before either branch, so the form is re-enabled on success
    // and on failure.
    submitting.value = false
    result
        .onSuccess { onCreated() }
        .onFailure { error ->
            submitError.value = error.message ?: context.getString(R.string.search_create_request_failed)
        }
}
