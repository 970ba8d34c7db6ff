/*
 * Checks that TokenManager treats a stored access token as usable only while its JWT exp claim
 * lies in the future, and that session snapshots decide whether a refresh or a clear may touch the
 * stored session. Both tests share one TokenManager from the test graph, so each starts with
 * saveTokens. Within a test each saveTokens call sets the state that the following assertions
 * read, so the order of the steps matters.
 */
package com.rentador.android.data

import com.rentador.android.apptest.TestApp
import com.rentador.android.testing.AppTestRunner
import java.util.Base64
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith

/** TokenManager's rules: expiry read from the JWT, and which snapshots may replace or clear a session. */
@RunWith(AppTestRunner::class)
class TokenManagerTest {
    /**
     * Taken from the application graph, so this is the same instance the app itself would use.
     */
    private val tokens = TestApp.graph.tokenManager()

    /**
     * Builds an unsigned three-part token: a base64url header and payload without padding, then
     * the fixed text "sig". Only the payload's claims vary between tokens.
     */
    private fun jwt(payload: String): String {
        val encoder = Base64.getUrlEncoder().withoutPadding()
        return "${encoder.encodeToString("{\"alg\":\"none\"}".toByteArray())}.${encoder.encodeToString(payload.toByteArray())}.sig"
    }

    /**
     * exp is in whole seconds since the epoch, and the millisecond clock is floored by the
     * division: at now = 1,000,000,500 ms, seconds = 60 gives exp 1,000,060.
     */
    private fun expiringIn(seconds: Long) = jwt("{\"exp\":${System.currentTimeMillis() / 1000 + seconds}}")

    @Test fun theAccessTokenCountsOnlyUntilItsJwtExp() = runBlocking {
        val live = expiringIn(60)
        tokens.saveTokens(live, "refresh-1")
        assertEquals(live, tokens.getAccessTokenSync())
        assertTrue(tokens.hasValidToken())

        // exp equals the current second here, so the token already counts as expired. The access
        // token reads as null both synchronously and from the flow, while the refresh token is
        // kept.
        tokens.saveTokens(expiringIn(0), "refresh-1")
        assertNull(tokens.getAccessTokenSync())
        assertNull(tokens.accessToken.first())
        assertEquals("refresh-1", tokens.getRefreshTokenSync())

        // A payload with no exp claim is kept as a usable token.
        val noExp = jwt("{\"sub\":\"user-dealer\"}")
        tokens.saveTokens(noExp, "refresh-1")
        assertEquals(noExp, tokens.getAccessTokenSync())

        // Text that does not split into JWT parts leaves no valid token.
        tokens.saveTokens("not-a-jwt", "refresh-1")
        assertFalse(tokens.hasValidToken())
    }

    @Test fun staleSnapshotsCannotReplaceOrClearANewerSession() {
        tokens.saveTokens(expiringIn(60), "refresh-1")
        val first = tokens.getSessionSnapshot()
        val refreshed = expiringIn(120)

        // A refresh whose expected refresh token differs from the stored one is refused and
        // changes nothing.
        assertFalse(tokens.replaceTokensIfRefreshMatches("refresh-other", refreshed, "refresh-2"))
        // A refresh without a new refresh token keeps the old one and leaves the snapshot current.
        assertTrue(tokens.replaceTokensIfRefreshMatches("refresh-1", refreshed, null, first.sessionRevision))
        assertEquals(refreshed, tokens.getAccessTokenSync())
        assertEquals("refresh-1", tokens.getRefreshTokenSync())
        // The refresh kept the session revision, so the earlier snapshot still matches.
        assertTrue(tokens.isCurrentSession(first))

        // A new sign-in makes the first snapshot stale: it may neither refresh nor clear the new session.
        val namespace = tokens.imageSessions.value.cacheNamespace
        // The refresh token text is the same as before, but this new sign-in starts a new
        // revision. The checks below therefore fail on the revision alone.
        tokens.saveTokens(expiringIn(60), "refresh-1")
        assertFalse(tokens.isCurrentSession(first))
        assertFalse(tokens.replaceTokensIfRefreshMatches("refresh-1", refreshed, "refresh-2", first.sessionRevision))
        assertFalse(tokens.clearTokensIfSessionMatches(first))
        // The refused clear left the new session's refresh token in place.
        assertEquals("refresh-1", tokens.getRefreshTokenSync())

        assertTrue(tokens.clearTokensIfSessionMatches(tokens.getSessionSnapshot()))
        assertNull(tokens.getRefreshTokenSync())
        // Clearing a session also moves the image cache to a different namespace.
        assertNotEquals(namespace, tokens.imageSessions.value.cacheNamespace)
    }
}
