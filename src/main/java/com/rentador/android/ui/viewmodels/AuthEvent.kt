package com.rentador.android.ui.viewmodels

import com.rentador.android.session.SessionEvent

sealed interface AuthEvent {
    /**
     * Carries the identifier and password that were used for the successful login.
     */
    data class LoginSuccess(
        val identifier: String,
        val password: String,
    ) : AuthEvent

    /** Asks the screen to store the sign-in credential with the credential provider. */
    data class SaveCredential(
        val username: String,
        val password: String,
    ) : AuthEvent

    /** The signed-in session ended on the server side; carries what the session manager reported. */
    data class SessionInvalidated(
        val invalidation: SessionEvent.SessionExpired,
    ) : AuthEvent
}
