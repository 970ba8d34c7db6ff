/*
 * Adds the session's bearer token and fixed JSON and platform headers to requests for the API
 * origin, and strips Authorization from requests to any other origin. The session used is the one
 * tagged on the request, else the current snapshot. Its sessionRevision is compared with a fresh
 * sessionSnapshot() before sending, after a refresh and before returning, so a response from a
 * replaced session becomes an IOException. A 401 from an ordinary API call triggers one refresh
 * and one retry, and onSessionExpired runs when the refresh is rejected or the retry also gets
 * 401.
 */
package com.rentador.android.data.network

import com.rentador.android.data.repository.SessionTokenSnapshot
import java.io.IOException
import okhttp3.HttpUrl
import okhttp3.Interceptor
import okhttp3.Response

class ApiAuthorizationInterceptor(
    private val apiOrigin: HttpUrl,
    private val sessionSnapshot: () -> SessionTokenSnapshot,
    private val refreshToken: (SessionTokenSnapshot) -> TokenRefreshResult,
    private val onSessionExpired: (SessionTokenSnapshot) -> Unit,
) : Interceptor {
    @Suppress("TooGenericExceptionCaught", "ThrowsCount")
    override fun intercept(chain: Interceptor.Chain): Response {
        val request = chain.request()
        // A request to another scheme, host or port is sent with only its Authorization header
        // removed, so this interceptor never forwards the token there.
        if (!request.url.hasSameOrigin(apiOrigin)) {
            return chain.proceed(
                request.newBuilder()
                    .removeHeader("Authorization")
                    .build(),
            )
        }

        val pathSegments = request.url.encodedPath
        // This is a substring match on the encoded path, so /v2/api/auth/login also counts; auth
        // requests skip the revision checks and get no bearer header.
        val isAuthRequest =
            pathSegments.contains("/api/auth/login") ||
                pathSegments.contains("/api/auth/refresh")
        // A SessionTokenSnapshot tag pins the session a request was built under; without one, the
        // check below fails only if the session changes between the two snapshot calls.
        val requestSession = request.tag(SessionTokenSnapshot::class.java) ?: sessionSnapshot()
        if (!isAuthRequest && sessionSnapshot().sessionRevision != requestSession.sessionRevision) {
            throw IOException("Session changed before request")
        }
        val requestWithHeaders =
            request.newBuilder()
                .header("Content-Type", "application/json")
                .header("X-Client-Platform", "android")
                .apply {
                    // With a null accessToken no Authorization is set here, and any header already
                    // on the request is kept.
                    if (!isAuthRequest) {
                        requestSession.accessToken?.let {
                            header("Authorization", "Bearer $it")
                        }
                    }
                }
                .build()

        var response = chain.proceed(requestWithHeaders)
        // Change-password is excluded, so its 401 goes back to the caller instead of starting a
        // refresh; 401s from another origin after a redirect are also passed through.
        if (
            response.code == 401 &&
            !isAuthRequest &&
            pathSegments != "/api/auth/change-password" &&
            response.request.url.hasSameOrigin(apiOrigin)
        ) {
            // The else branch covers RetryableFailure and any other result, but only
            // RetryableFailure supplies a cause.
            when (val refreshResult = refreshToken(requestSession)) {
                is TokenRefreshResult.Refreshed -> {
                    val newToken = refreshResult.session.accessToken
                    if (newToken.isNullOrBlank()) {
                        response.close()
                        throw IOException("Session refresh is temporarily unavailable", null)
                    }
                    // The first response is closed before the revision check, so its connection is
                    // released even when the retry is abandoned.
                    response.close()
                    if (
                        sessionSnapshot().sessionRevision != requestSession.sessionRevision
                    ) {
                        throw IOException("Session changed during request")
                    }
                    // The retry reuses the built headers and replaces only Authorization.
                    response =
                        chain.proceed(
                            requestWithHeaders.newBuilder()
                                .header("Authorization", "Bearer ${refreshResult.session.accessToken}")
                                .build(),
                        )
                    // A second 401 means the new token was refused too, so the session is reported
                    // expired rather than refreshed again.
                    if (
                        response.code == 401 &&
                        response.request.url.hasSameOrigin(apiOrigin)
                    ) {
                        response.close()
                        onSessionExpired(refreshResult.session)
                        throw IOException("Session expired")
                    }
                }
                is TokenRefreshResult.Rejected -> {
                    response.close()
                    onSessionExpired(refreshResult.session)
                    throw IOException("Session expired")
                }
                else -> {
                    response.close()
                    throw IOException(
                        "Session refresh is temporarily unavailable",
                        (refreshResult as? TokenRefreshResult.RetryableFailure)?.cause,
                    )
                }
            }
        }
        // This final check also covers retried responses, so a response received while the session
        // was being replaced is discarded.
        if (
            !isAuthRequest &&
            sessionSnapshot().sessionRevision != requestSession.sessionRevision
        ) {
            response.close()
            throw IOException("Session changed during request")
        }
        return response
    }
}
