/*
 * Exercises sign-in, token refresh, session expiry and logout through the app's network stack
 * against the server, which issues and checks the tokens and records each request. Most tests
 * build a DataWiring; the refresh test uses the app's component instead. An expired session is
 * made by storing tokens while the server's access lifetime is zero.
 */
package com.rentador.android.data

import com.rentador.android.apptest.TestApp
import com.rentador.android.testing.AppTestRunner
import com.rentador.android.testing.StandIn.server
import java.io.IOException
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.async
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import retrofit2.HttpException

/** Sign-in, refresh, session expiry and logout through AuthRepository and the app's network stack. */
@RunWith(AppTestRunner::class)
class SessionTest {
    /**
     * Copies just the auth endpoint entries, each as "METHOD path", while holding the log's lock,
     * so the copy is never taken while another thread is appending to the log.
     */
    private val log get() = synchronized(server.requestLog) { server.requestLog.filter { "api/auth/" in it } }

    /** Stores a session for [username] whose access token has already expired. */
    private fun storeExpiredSession(username: String) {
        // A lifetime of zero makes the stored access token expired from the start; restoring 900
        // keeps tokens issued later, such as by a refresh, valid.
        server.accessTtlSeconds = 0
        TestApp.storeSession(username)
        server.accessTtlSeconds = 900
    }

    @Test fun signInStoresTokensAndLoadsTheProfile() = runBlocking {
        val wiring = DataWiring()
        val response = wiring.auth.login("dealer", "DealerPass#2024").getOrThrow()

        assertTrue(response.success)
        val stored = wiring.tokens.getSessionSnapshot()
        assertEquals(response.refreshToken, stored.refreshToken)
        assertEquals("dealer", server.userForAccessToken(stored.accessToken!!)?.get("username"))
        assertTrue(wiring.auth.isAuthenticated.value)
        assertEquals("dealer", wiring.auth.getProfile().getOrThrow().user?.username)
        assertEquals("dealer", wiring.auth.currentUser.value?.username)
    }

    @Test fun aWrongPasswordGivesTheServersErrorAndStoresNothing() = runBlocking {
        val wiring = DataWiring()
        val error = wiring.auth.login("dealer", "not-the-password").exceptionOrNull() as HttpException

        assertEquals(401, error.code())
        assertTrue(error.response()!!.errorBody()!!.string().contains("Invalid credentials"))
        assertNull(wiring.tokens.getAccessTokenSync())
        assertNull(wiring.tokens.getRefreshTokenSync())
        assertFalse(wiring.auth.isAuthenticated.value)
        assertNull(wiring.auth.currentUser.value)
    }

    @Test fun anExpiredAccessTokenIsRefreshedOnceAndTheCallRetried() = runBlocking {
        storeExpiredSession("dealer")
        val tokens = TestApp.graph.tokenManager()
        val oldRefresh = tokens.getRefreshTokenSync()

        // Goes through the app's component-built ApiService rather than DataWiring, so the app's
        // own refresh path is the one under test.
        val profile = TestApp.graph.apiService().getProfile()

        assertEquals("dealer", profile.user?.username)
        // Exactly one refresh: the first profile request is rejected, the refresh succeeds and the
        // request is sent once more.
        assertEquals(listOf("GET api/auth/profile", "POST api/auth/refresh", "GET api/auth/profile"), log)
        assertNotEquals(oldRefresh, tokens.getRefreshTokenSync())
        assertEquals("dealer", server.userForAccessToken(tokens.getAccessTokenSync()!!)?.get("username"))
    }

    @Test fun aRefusedRefreshEndsTheSession() = runBlocking {
        storeExpiredSession("dealer")
        // With the user's sessions revoked, the server refuses the refresh token, so the refresh
        // itself fails.
        server.revokeSessions("user-dealer")
        val wiring = DataWiring()
        val session = wiring.tokens.getSessionSnapshot()
        // UNDISPATCHED starts collecting before the call below, so the invalidation event cannot
        // be emitted before anyone listens.
        val told = async(start = CoroutineStart.UNDISPATCHED) { wiring.sessions.sessionInvalidated.first() }

        val failure = runCatching { wiring.api.getProfile() }.exceptionOrNull()

        // A refused refresh surfaces as an IOException with this message, not as the server's HTTP
        // error.
        assertTrue(failure is IOException && failure.message == "Session expired")
        assertEquals(session, told.await().session)
        // The refused refresh is not retried.
        assertEquals(1, log.count { it == "POST api/auth/refresh" })
        // The expired session's holder clears it, as the auth view model does when told.
        assertTrue(wiring.auth.handleUnauthorized(told.await().session))
        assertNull(wiring.tokens.getRefreshTokenSync())
    }

    @Test fun logoutClearsTheTokensAndEndsTheServerSession() = runBlocking {
        val wiring = DataWiring()
        wiring.auth.login("dealer", "DealerPass#2024").getOrThrow()

        assertTrue(wiring.auth.logout().getOrThrow().success)

        assertNull(wiring.tokens.getAccessTokenSync())
        assertNull(wiring.tokens.getRefreshTokenSync())
        // Logout also ends the session on the server, not only on the device.
        assertEquals(0, server.sessionCount("user-dealer"))
        assertFalse(wiring.auth.isAuthenticated.value)
    }
}
