/*
 * Changes the password under a given session generation, checking that generation before and after
 * the network call. When the server reports success, it stores the returned token pair and user
 * and marks the session authenticated. A response without success is still wrapped in a successful
 * Result.
 */
package com.rentador.android.data.repository

import com.rentador.android.data.model.ChangePasswordResponse
import com.rentador.android.data.network.ChangePasswordRequest
import java.io.IOException

internal suspend fun AuthRepository.changePasswordSession(
    generation: Long,
    currentPassword: String,
    newPassword: String
): Result<ChangePasswordResponse> {
    ensureCurrentSession(generation)
    val snapshot = tokenManager.getSessionSnapshot()
    tokenManager.saveTokens(snapshot.accessToken, snapshot.refreshToken)
    val response = apiService.changePassword(
        ChangePasswordRequest(currentPassword, newPassword)
    )
    // Repeated after the suspending call so that tokens are not stored against a generation that
    // no longer matches.
    ensureCurrentSession(generation)
    if (response.success) {
        val accessToken = response.accessToken
        val refreshToken = response.refreshToken
        if (accessToken.isNullOrBlank() || refreshToken.isNullOrBlank()) {
            throw IOException(
                "Invalid password change response; sign in with the new password"
            )
        }
        tokenManager.saveTokens(response.accessToken, response.refreshToken)
        response.user?.let { _currentUser.value = it }
        _isAuthenticated.value = true
    }
    return Result.success(response)
}
