package com.rentador.android.ui.viewmodels

import com.rentador.android.session.SessionEvent
import com.rentador.android.session.SessionManager

class SessionExpiryWatcher(
    private val sessionManager: SessionManager,
    private val viewModel: AuthViewModel,
) {
    suspend fun watch() {
        // Suspends while collecting; only SessionExpired reaches handleUnauthorized, with no
        // email, rememberMe kept true and the expired session passed on.
        sessionManager.events.collect { event ->
            if (event is SessionEvent.SessionExpired) {
                viewModel.handleUnauthorized(
                    email = null,
                    rememberMe = true,
                    session = event.session,
                )
            }
        }
    }
}
