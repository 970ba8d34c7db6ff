/*
 * A token refresh ends in one of three ways: refreshed with a session, rejected with a session, or
 * a retryable failure holding its exception.
 */
package com.rentador.android.data.network

import com.rentador.android.data.repository.SessionTokenSnapshot

sealed interface TokenRefreshResult {
    data class Refreshed(val session: SessionTokenSnapshot) : TokenRefreshResult
    data class Rejected(val session: SessionTokenSnapshot) : TokenRefreshResult
    data class RetryableFailure(val cause: Exception) : TokenRefreshResult
}
