package com.rentador.android.session

import com.rentador.android.data.repository.SessionTokenSnapshot

sealed interface SessionEvent {
    /**
     * The server refused [session] and its refresh, so that session is over; [message] is shown to
     * the user when the one who ended it gave one.
     */
    data class SessionExpired(
        val session: SessionTokenSnapshot,
        val message: String? = null,
    ) : SessionEvent
}
