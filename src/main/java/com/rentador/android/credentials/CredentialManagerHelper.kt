package com.rentador.android.credentials

import android.util.Log
import androidx.activity.ComponentActivity
import androidx.credentials.CreatePasswordRequest
import androidx.credentials.CredentialManager
import androidx.credentials.GetCredentialRequest
import androidx.credentials.GetPasswordOption
import androidx.credentials.PasswordCredential
import androidx.credentials.exceptions.CreateCredentialException
import androidx.credentials.exceptions.GetCredentialException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Thin wrapper over [CredentialManager] that retrieves the user's
 * saved password credential and saves new ones. Surfaces failures
 * as no-ops with logged messages instead of exceptions.
 */
class CredentialManagerHelper(private val activity: ComponentActivity) {

    /**
     * Created once per helper and bound to the activity, which is also passed as the UI context
     * for every get and create call.
     */
    private val credentialManager: CredentialManager =
        CredentialManager.create(activity)

    /**
     * Looks for a saved username/password credential. Returns it,
     * or null if there isn't one (or the user dismissed the picker).
     */
    suspend fun getSavedPasswordCredential(): PasswordCredential? {
        return withContext(Dispatchers.IO) {
            try {
                // Only a password option is requested, so the picker offers saved passwords and no
                // other credential types.
                val request = GetCredentialRequest(listOf(GetPasswordOption()))
                val response = credentialManager.getCredential(activity, request)
                // A safe cast, so any credential that is not a password yields null instead of
                // throwing.
                response.credential as? PasswordCredential
            } catch (e: GetCredentialException) {
                // Covers the expected outcomes such as the user cancelling or nothing being saved,
                // so it is logged at debug level only.
                Log.d(TAG, "Credential retrieval skipped: ${e.message}")
                null
            } catch (e: Exception) {
                Log.w(TAG, "Unexpected error retrieving credential", e)
                null
            }
        }
    }

    /**
     * Asks the OS to save the given credential. If the user dismisses
     * the prompt we log it and move on. Returns the create response,
     * or the log call's result on failure.
     */
    suspend fun savePasswordCredential(username: String, password: String): Any {
        return withContext(Dispatchers.IO) {
            try {
                // The username becomes the credential id, which is what a later retrieval returns
                // as the user name.
                val request = CreatePasswordRequest(
                    id = username,
                    password = password
                )
                credentialManager.createCredential(activity, request)
            } catch (e: CreateCredentialException) {
                Log.d(TAG, "Credential save declined: ${e.message}")
            } catch (e: Exception) {
                Log.w(TAG, "Unexpected error saving credential", e)
            }
        }
    }

    companion object {
        private const val TAG = "CredentialManagerHelper"
    }
}
