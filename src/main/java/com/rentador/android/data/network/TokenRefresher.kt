/*
 * Refreshes access tokens against a shared session store. refreshToken compares the caller's
 * snapshot with the latest stored one. It then reuses a token another caller already installed,
 * rejects the session when no refresh token exists, or calls the refresh endpoint. New tokens are
 * stored only while the refresh token and revision still match. Every outcome is returned as a
 * TokenRefreshResult variant, so callers can tell a usable session from a rejected one or a
 * retryable failure.
 */
package com.rentador.android.data.network

import com.rentador.android.data.model.RefreshResponse
import com.rentador.android.data.repository.SessionTokenSnapshot
import com.rentador.android.data.repository.TokenManager
import java.io.IOException
import java.util.concurrent.CancellationException
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import retrofit2.HttpException

/**
 * Serializes token refresh and password changes behind one mutex; a refresh is skipped when
 * another caller has already replaced the access token.
 */
@Singleton
class TokenRefresher @Inject constructor(
    private val refreshApiService: RefreshApiService,
    private val tokenManager: TokenManager
) {
    private val mutex = Mutex()

    /**
     * Password changes hold the same lock, so no refresh can read or rotate tokens while block
     * runs.
     */
    suspend fun <T> withPasswordChange(block: suspend () -> T): T = mutex.withLock {
        block()
    }

    /**
     * The default snapshot is read before the lock is taken, so a refresh finished in between is
     * only detected when callers pass the snapshot they actually used.
     */
    suspend fun refreshToken(
        expectedSession: SessionTokenSnapshot = tokenManager.getSessionSnapshot()
    ): TokenRefreshResult = mutex.withLock {
        val latestSession = tokenManager.getSessionSnapshot()
        // A different revision means the session was replaced while this call waited for the lock.
        if (latestSession.sessionRevision != expectedSession.sessionRevision) {
            return@withLock TokenRefreshResult.RetryableFailure(
                IOException("Session changed before refresh")
            )
        }

        val replacedToken = latestSession.accessToken
        // Example: the caller expected access token "A" and the store now holds "B", so "B" is
        // returned without a network call; a blank stored token falls through to a real refresh.
        if (!replacedToken.isNullOrBlank() && replacedToken != expectedSession.accessToken) {
            return@withLock TokenRefreshResult.Refreshed(latestSession)
        }

        val currentRefreshToken = latestSession.refreshToken
        if (currentRefreshToken.isNullOrBlank()) {
            return@withLock TokenRefreshResult.Rejected(latestSession)
        }

        try {
            val response: RefreshResponse = refreshApiService.refreshToken(RefreshRequest(currentRefreshToken))
            val newAccessToken = response.accessToken
            if (!response.success || newAccessToken.isNullOrBlank()) {
                return@withLock TokenRefreshResult.RetryableFailure(
                    IOException("Invalid token refresh response")
                )
            }
            // A response without a refresh token keeps the current one, so the returned snapshot
            // matches what the store should hold.
            val rotatedRefreshToken = response.refreshToken ?: currentRefreshToken
            // The write is conditional, so a session changed during the network call is not
            // overwritten.
            val didRefresh = tokenManager.replaceTokensIfRefreshMatches(
                expectedRefresh = currentRefreshToken,
                accessToken = newAccessToken,
                refreshToken = response.refreshToken,
                expectedSessionRevision = latestSession.sessionRevision
            )
            if (!didRefresh) {
                return@withLock TokenRefreshResult.RetryableFailure(
                    IOException("Session changed during refresh")
                )
            }
            TokenRefreshResult.Refreshed(
                SessionTokenSnapshot(
                    accessToken = newAccessToken,
                    refreshToken = rotatedRefreshToken,
                    sessionRevision = latestSession.sessionRevision
                )
            )
        } catch (e: CancellationException) {
            // Rethrown so cancellation is never turned into a RetryableFailure.
            throw e
        } catch (e: Exception) {
            // A 401 only means rejection if the session is still current and its refresh token is
            // unchanged; otherwise another update happened meanwhile.
            if (e is HttpException &&
                e.code() == 401 &&
                tokenManager.isCurrentSession(latestSession)
            ) {
                val latestRefreshToken = tokenManager.getRefreshToken()
                if (latestRefreshToken == currentRefreshToken) {
                    return@withLock TokenRefreshResult.Rejected(latestSession)
                }
            }
            // Network errors, other HTTP codes and superseded 401s all end up here.
            TokenRefreshResult.RetryableFailure(e)
        }
    }
}
