/*
 * Turns a failed account-deletion call into a string resource id. deletionFailure reads an error
 * code from the call's HTTP error body, and accountDeletionError maps that code to a message.
 */
@file:JvmName("AccountDeletionViewModelKt")

package com.rentador.android.ui.viewmodels

import com.rentador.android.R
import org.json.JSONObject
import retrofit2.HttpException

/**
 * Some codes share a message, and an unknown or empty code gets the generic failure message.
 */
fun accountDeletionError(code: String): Int =
    when (code) {
        "DELETION_PASSWORD_REQUIRED", "DELETION_CREDENTIALS_INVALID" -> R.string.account_deletion_wrong_password
        "DELETION_CANNOT_CANCEL", "DELETION_STATE_CHANGED" -> R.string.account_deletion_state_changed
        "DELETION_OTHER_ADMIN_REQUIRED" -> R.string.account_deletion_other_admin
        "DELETION_WAIT_OR_BUSY" -> R.string.account_deletion_admin_wait
        "DELETION_CONFIRM_REQUIRED" -> R.string.account_deletion_consent_error
        "DELETION_BILLING_REVIEW" -> R.string.account_deletion_admin_billing
        else -> R.string.account_deletion_failed
    }

// Reads the "code" field from an HTTP error body; anything unreadable falls back to the generic message.
internal fun deletionFailure(error: Exception): Int {
    // Any exception that is not an HttpException, or one with no error body, leaves the code
    // empty.
    val code = (error as? HttpException)
        ?.response()
        ?.errorBody()
        ?.string()
        ?.let { body ->
            runCatching {
                // A body that is not JSON is caught by runCatching, and a missing key gives an
                // empty code through optString.
                JSONObject(body).optString("code")
            }.getOrNull()
        }
        .orEmpty()
    return accountDeletionError(code)
}
