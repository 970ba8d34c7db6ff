/*
 * Wraps another Call.Factory and tags each new request with the SessionTokenSnapshot current at
 * creation. The snapshot can be read back through request.tag(SessionTokenSnapshot::class.java).
 */
package com.rentador.android.data.network

import com.rentador.android.data.repository.SessionTokenSnapshot
import okhttp3.Call
import okhttp3.Request

class SessionBoundCallFactory(
    private val delegate: Call.Factory,
    private val sessionSnapshot: () -> SessionTokenSnapshot
) : Call.Factory {
    override fun newCall(request: Request): Call = delegate.newCall(
        request.newBuilder().tag(SessionTokenSnapshot::class.java, sessionSnapshot()).build()
    )
}
