package com.rentador.android.session

import com.rentador.android.data.repository.SessionTokenSnapshot
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.flow.filterIsInstance

/**
 * Tells the app's session holders what happened to the signed-in session. The network layer
 * reports here; the auth view model listens. Events sent while nobody listens are dropped.
 */
@Singleton
class SessionManager @Inject constructor() {
    private val _events = MutableSharedFlow<SessionEvent>(extraBufferCapacity = 8)
    val events: SharedFlow<SessionEvent> = _events.asSharedFlow()

    /**
     * Every session that ended, for the screens that tell the user about it.
     */
    val sessionInvalidated: Flow<SessionEvent.SessionExpired> =
        events.filterIsInstance<SessionEvent.SessionExpired>()

    fun onSessionExpired(session: SessionTokenSnapshot) {
        _events.tryEmit(SessionEvent.SessionExpired(session))
    }
}
