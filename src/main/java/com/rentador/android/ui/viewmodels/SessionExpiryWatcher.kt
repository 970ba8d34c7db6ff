package com.rentador.android.ui.viewmodels

import com.rentador.android.session.SessionEvent
import com.rentador.android.session.SessionManager

class SessionExpiryWatcher(
    private val sessionManager: SessionManager,
    private val viewModel: AuthViewModel,
) {
    suspend fun watch() {
        // Suspends while collecting; only SessionExpired reaches handleUnauthorized, with no
        // message, the session marked expired and the expired session passed on.
        sessionManager.events.collect { event ->
            if (event is SessionEvent.SessionExpired) {
                viewModel.handleUnauthorized(
                    message = null,
                    markSessionExpired = true,
                    expectedSession = event.session,
                )
            }
        }
    }
}
