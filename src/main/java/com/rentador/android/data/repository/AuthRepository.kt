/*
 * Manages the signed-in account: login, restoring a stored session, token refresh, logout and
 * password change, plus notification, dealer and billing calls made for the current user. A
 * generation counter is bumped by beginSessionBoundary at every login, logout, restore and clear.
 * Calls read the counter before suspending and compare it afterwards, so a response from a
 * superseded account never reaches the state flows. Tokens live in tokenManager and are cleared
 * either without condition or only when the stored session still matches a snapshot. Error bodies
 * from USDT invoice creation are parsed with org.json into ordinary response objects.
 */
package com.rentador.android.data.repository

import com.rentador.android.data.model.BillingConfigResponse
import com.rentador.android.data.model.BillingStripeCheckoutSessionResponse
import com.rentador.android.data.model.BillingStripePortalSessionResponse
import com.rentador.android.data.model.BillingSubscriptionResponse
import com.rentador.android.data.model.BillingTransactionsResponse
import com.rentador.android.data.model.BillingUsdtInvoiceData
import com.rentador.android.data.model.BillingUsdtInvoiceResponse
import com.rentador.android.data.model.BillingUsdtPendingConflictData
import com.rentador.android.data.model.ChangePasswordResponse
import com.rentador.android.data.model.DealerRegistrationResponse
import com.rentador.android.data.model.LoginResponse
import com.rentador.android.data.model.LogoutResponse
import com.rentador.android.data.model.NotificationDismissResponse
import com.rentador.android.data.model.NotificationInboxResponse
import com.rentador.android.data.model.NotificationReadAllResponse
import com.rentador.android.data.model.NotificationReadResponse
import com.rentador.android.data.model.NotificationUnreadCountResponse
import com.rentador.android.data.model.ProfileResponse
import com.rentador.android.data.model.RefreshResponse
import com.rentador.android.data.model.User
import com.rentador.android.data.network.ApiService
import com.rentador.android.data.network.BillingStripeCheckoutSessionRequest
import com.rentador.android.data.network.BillingStripePortalSessionRequest
import com.rentador.android.data.network.BillingUsdtInvoiceRequest
import com.rentador.android.data.network.DealerLicenseResubmissionRequest
import com.rentador.android.data.network.DealerRegistrationRequest
import com.rentador.android.data.network.LoginRequest
import com.rentador.android.data.network.RefreshRequest
import com.rentador.android.data.network.TokenRefreshResult
import com.rentador.android.data.network.TokenRefresher
import com.rentador.android.notifications.NotificationEndpointManager
import com.rentador.android.util.PasswordValidator

import java.io.IOException
import java.util.concurrent.CancellationException

import javax.inject.Inject
import javax.inject.Singleton

import kotlinx.coroutines.currentCoroutineContext
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

import org.json.JSONObject

import retrofit2.HttpException

/**
 * A single instance per injection graph, so every caller shares the generation counter and the
 * flows below.
 */
@Singleton
class AuthRepository @Inject constructor(
    internal val apiService: ApiService,
    internal val tokenManager: TokenManager,
    private val notificationEndpointManager: NotificationEndpointManager,
    private val tokenRefresher: TokenRefresher,
    private val recentSearchRepository: RecentSearchRepository
) {
    // Bumped on every login/logout/reset so late responses from an older session can be discarded.
    private var sessionGeneration = 0L

    /**
     * Written by login, initializeSession and getProfile, and reset to null at every session
     * boundary.
     */
    internal val _currentUser = MutableStateFlow<User?>(null)
    val currentUser: StateFlow<User?> = _currentUser.asStateFlow()

    /**
     * Becomes true only after a successful login or initializeSession, and false again at the next
     * boundary.
     */
    internal val _isAuthenticated = MutableStateFlow(false)
    val isAuthenticated: StateFlow<Boolean> = _isAuthenticated.asStateFlow()

    /**
     * Mirrors sessionGeneration so observers can tell that the account changed even when the user
     * flow stays null across boundaries. It starts at 0.
     */
    private val _sessionIdentity = MutableStateFlow(0L)
    val sessionIdentity: StateFlow<Long> = _sessionIdentity.asStateFlow()

    /**
     * Returns the new generation so the caller can compare it after a suspension. Example: login
     * takes generation 4; a logout during the request moves it to 5, and login's check then fails.
     * Tokens are not touched here, only in-memory state.
     */
    private fun beginSessionBoundary(clearRecentSearches: Boolean = true): Long {
        sessionGeneration += 1L
        _isAuthenticated.value = false
        _currentUser.value = null
        _sessionIdentity.value = sessionGeneration
        // Only initializeSession passes false, so restoring the same stored account keeps its
        // recent searches.
        if (clearRecentSearches) recentSearchRepository.clearAccountSearches()
        return sessionGeneration
    }

    suspend fun login(identifier: String, password: String): Result<LoginResponse> {
        val generation = beginSessionBoundary()
        // Stored tokens are dropped before the request, so nothing from the previous account stays
        // usable while the new login is in flight.
        tokenManager.clearTokens()
        return try {
            val response = apiService.login(LoginRequest(identifier, password))
            // The check comes after the network call because another boundary may have begun while
            // it was suspended.
            if (generation != sessionGeneration) {
                Result.failure(IOException("Session changed during login"))
            } else if (response.success) {
                tokenManager.saveTokens(response.accessToken, response.refreshToken)
                // The account is bound only when the response carries a user id.
                response.user?.id?.let(recentSearchRepository::bindAccount)
                _currentUser.value = response.user
                _isAuthenticated.value = true
                notificationEndpointManager.syncCurrentEndpointIfPossible(force = true)
                Result.success(response)
            } else {
                // A rejected login clears the session without condition but still returns
                // Result.success, so the caller can read the server's response.
                clearSession(expectedSession = null)
                Result.success(response)
            }
        } catch (e: Exception) {
            // Any failure leaves the state that beginSessionBoundary and clearTokens set up:
            // unauthenticated, with no tokens.
            Result.failure(e)
        }
    }

    /**
     * Returns success(true) when a profile was loaded, success(false) when there is no usable
     * session or a newer boundary superseded this one, and failure for errors that a later attempt
     * may resolve.
     */
    suspend fun initializeSession(): Result<Boolean> {
        val generation = beginSessionBoundary(clearRecentSearches = false)
        return try {
            val accessToken = tokenManager.getAccessToken()
            // With no access token, the stored refresh token is tried first through
            // tokenRefresher.
            if (accessToken.isNullOrBlank()) {
                val refreshResult = tokenRefresher.refreshToken()
                if (generation != sessionGeneration) return Result.success(false)
                when (refreshResult) {
                    is TokenRefreshResult.Refreshed -> Unit
                    is TokenRefreshResult.Rejected -> {
                        // The snapshot carried by Rejected makes the clear conditional, so tokens
                        // saved by a newer session survive.
                        clearSession(refreshResult.session)
                        return Result.success(false)
                    }
                    is TokenRefreshResult.RetryableFailure -> {
                        // Tokens are kept on a retryable failure so a later start can try again.
                        return Result.failure(refreshResult.cause)
                    }
                }
            }

            val response = apiService.getProfile()
            if (generation != sessionGeneration) return Result.success(false)
            if (response.success && response.user != null) {
                recentSearchRepository.bindAccount(response.user.id)
                _currentUser.value = response.user
                _isAuthenticated.value = true
                notificationEndpointManager.syncCurrentEndpointIfPossible(force = true)
                Result.success(true)
            } else {
                // A malformed profile reports failure but leaves the tokens in place.
                Result.failure(IOException("Invalid profile response"))
            }
        } catch (e: CancellationException) {
            // Cancellation is rethrown so it propagates instead of turning into a Result.
            throw e
        } catch (e: Exception) {
            // A superseded restore reports false without touching the newer session's state.
            if (generation != sessionGeneration) {
                Result.success(false)
            } else if (e is HttpException && e.code() == 401) {
                // A 401 on the profile means the stored tokens are no longer accepted, so they are
                // cleared without condition.
                clearSession(expectedSession = null)
                Result.success(false)
            } else {
                Result.failure(e)
            }
        }
    }

    suspend fun refreshToken(): Result<RefreshResponse> {
        return try {
            // The snapshot is taken before the request. The save below succeeds only if both the
            // stored refresh token and the session revision still match, so a refresh finishing
            // after a logout or another refresh cannot overwrite them.
            val session = tokenManager.getSessionSnapshot()
            val refreshToken = session.refreshToken ?: return Result.failure(Exception("No refresh token available"))
            val request = RefreshRequest(refreshToken = refreshToken)
            val response = apiService.refreshToken(request)

            // A response without an access token is returned unchanged as success, so callers must
            // check its success flag.
            if (response.success && !response.accessToken.isNullOrBlank()) {
                val saved = tokenManager.replaceTokensIfRefreshMatches(
                    expectedRefresh = refreshToken,
                    accessToken = response.accessToken,
                    refreshToken = response.refreshToken,
                    expectedSessionRevision = session.sessionRevision
                )
                // This is a failure when tokenManager refused the replacement because the session
                // changed.
                if (!saved) return Result.failure(IOException("Session changed during refresh"))
                notificationEndpointManager.syncCurrentEndpointIfPossible(force = false)
            }

            Result.success(response)
        } catch (e: Exception) {
            Result.failure(e)
        }
    }

    suspend fun getProfile(): Result<ProfileResponse> {
        // No boundary is started here; the generation is only read for comparison.
        val generation = sessionGeneration
        return try {
            val response = apiService.getProfile()
            // If the session changed, this throws CancellationException. The catch below throws it
            // again, so a stale profile is never stored or returned.
            ensureCurrentSession(generation)
            if (response.success && response.user != null) _currentUser.value = response.user
            Result.success(response)
        } catch (e: Exception) {
            ensureCurrentSession(generation)
            Result.failure(e)
        }
    }

    suspend fun logout(): Result<LogoutResponse> {
        // The boundary comes first so the logged-out state shows at once and in-flight requests of
        // the old session are discarded. Tokens are still stored at this point, so the unregister
        // and logout calls below can still authenticate.
        val generation = beginSessionBoundary()
        return try {
            notificationEndpointManager.unregisterCurrentEndpoint()
            // If another boundary began during unregistering, this throws. The catch then skips
            // clearSession because the generation differs.
            ensureCurrentSession(generation)
            val response = apiService.logout()
            // clearSession begins another boundary, so one logout advances the generation twice.
            if (generation == sessionGeneration) clearSession(expectedSession = null)
            Result.success(response)
        } catch (e: Exception) {
            if (generation == sessionGeneration) clearSession(expectedSession = null)
            Result.failure(e)
        }
    }

    suspend fun getNotifications(
        limit: Int = 20,
        cursor: String? = null,
        unreadOnly: Boolean = true
    ): Result<NotificationInboxResponse> =
        sessionRequest { apiService.getNotifications(limit, cursor, if (unreadOnly) 1 else 0) }

    suspend fun getNotificationsUnreadCount(): Result<NotificationUnreadCountResponse> =
        sessionRequest { apiService.getNotificationsUnreadCount() }

    suspend fun markNotificationRead(notificationId: String): Result<NotificationReadResponse> =
        sessionRequest { apiService.markNotificationRead(notificationId) }

    suspend fun markAllNotificationsRead(): Result<NotificationReadAllResponse> =
        sessionRequest { apiService.markAllNotificationsRead() }

    suspend fun dismissNotification(notificationId: String): Result<NotificationDismissResponse> =
        sessionRequest { apiService.dismissNotification(notificationId) }

    suspend fun changePassword(currentPassword: String, newPassword: String): Result<ChangePasswordResponse> {
        val generation = sessionGeneration
        return try {
            // The new password is checked against the current username and email, either of which
            // may be null.
            val validation = PasswordValidator.validate(newPassword, listOf(_currentUser.value?.username, _currentUser.value?.email))
            if (!validation.isValid) return Result.failure(IllegalArgumentException(validation.errors.joinToString(" ")))

            // One retry after refreshing the token when the first attempt is rejected with 401.
            repeat(2) { attempt ->
                try {
                    return tokenRefresher.withPasswordChange {
                        // A changed password rotates the session; the lock keeps a refresh from spending the old token meanwhile.
                        changePasswordSession(generation, currentPassword, newPassword)
                    }
                } catch (error: HttpException) {
                    // Only a 401 on the first attempt leads to a refresh and retry. A second 401
                    // or any other code goes to the outer catch.
                    if (error.code() != 401 || attempt != 0) throw error
                    ensureCurrentSession(generation)
                    // The refresh runs outside withPasswordChange, between the two attempts.
                    when (val refresh = tokenRefresher.refreshToken()) {
                        is TokenRefreshResult.Refreshed -> Unit
                        is TokenRefreshResult.Rejected -> {
                            // A rejected refresh clears the session only if the snapshot still
                            // matches, and reports the original 401.
                            clearSession(refresh.session)
                            return Result.failure(error)
                        }
                        is TokenRefreshResult.RetryableFailure -> throw refresh.cause
                    }
                }
            }
            Result.failure(IOException("Password change authentication failed"))
        } catch (e: Exception) {
            // If the session changed meanwhile, this throws CancellationException instead of
            // returning the failure.
            ensureCurrentSession(generation)
            Result.failure(e)
        }
    }

    /**
     * Not wrapped in sessionRequest, so the result is returned even if the session changed during
     * the call.
     */
    suspend fun registerDealer(request: DealerRegistrationRequest): Result<DealerRegistrationResponse> {
        return try {
            Result.success(apiService.registerDealer(request))
        } catch (e: Exception) {
            Result.failure(e)
        }
    }

    suspend fun resubmitDealerLicense(request: DealerLicenseResubmissionRequest): Result<DealerRegistrationResponse> =
        sessionRequest { apiService.resubmitDealerLicense(request) }

    suspend fun getBillingConfig(): Result<BillingConfigResponse> =
        sessionRequest { apiService.getBillingConfig() }

    suspend fun getBillingSubscription(): Result<BillingSubscriptionResponse> =
        sessionRequest { apiService.getBillingSubscription() }

    /**
     * limit and offset page through transactions; the defaults fetch the first 10.
     */
    suspend fun getBillingTransactions(limit: Int = 10, offset: Int = 0): Result<BillingTransactionsResponse> =
        sessionRequest { apiService.getBillingTransactions(limit = limit, offset = offset) }

    suspend fun createStripeCheckoutSession(
        planCode: String,
        successUrl: String? = null,
        cancelUrl: String? = null
    ): Result<BillingStripeCheckoutSessionResponse> =
        sessionRequest { apiService.createStripeCheckoutSession(
            BillingStripeCheckoutSessionRequest(planCode = planCode, successUrl = successUrl, cancelUrl = cancelUrl)
        ) }

    suspend fun createStripePortalSession(returnUrl: String? = null): Result<BillingStripePortalSessionResponse> =
        sessionRequest { apiService.createStripePortalSession(BillingStripePortalSessionRequest(returnUrl = returnUrl)) }

    suspend fun createUsdtInvoice(planCode: String): Result<BillingUsdtInvoiceResponse> =
        sessionRequest {
            try {
                apiService.createUsdtInvoice(BillingUsdtInvoiceRequest(planCode = planCode))
            } catch (error: HttpException) {
                parseUsdtInvoiceErrorResponse(error) ?: throw error
            }
        }

    suspend fun cancelUsdtInvoice(invoiceId: String): Result<BillingUsdtInvoiceResponse> =
        sessionRequest { apiService.cancelUsdtInvoice(invoiceId) }

    // Throws if the coroutine was cancelled or the account session changed since `generation` was taken.
    internal suspend fun ensureCurrentSession(generation: Long) {
        // java.util.concurrent.CancellationException is the type kotlinx.coroutines treats as
        // cancellation on the JVM, so callers see a stale session as cancellation.
        currentCoroutineContext().ensureActive()
        if (generation != sessionGeneration) throw CancellationException("Account session changed")
    }

    /**
     * Both paths recheck the generation. Example: the request starts at generation 7 and logout
     * moves it to 8 before the reply, so the caller gets CancellationException rather than 8's-era
     * data mixed with 7's. Other exceptions become Result.failure.
     */
    private suspend fun <T> sessionRequest(request: suspend () -> T): Result<T> {
        val generation = sessionGeneration
        return try {
            val response = request()
            ensureCurrentSession(generation)
            Result.success(response)
        } catch (e: Exception) {
            ensureCurrentSession(generation)
            // Reached only when the session is still current, so this rethrows genuine
            // cancellation.
            if (e is CancellationException) throw e
            Result.failure(e)
        }
    }

    suspend fun savePendingBillingTransactionId(transactionId: String) {
        // The pending transaction id is held by tokenManager, not by this class.
        tokenManager.saveBillingPendingTransactionId(transactionId)
    }

    suspend fun getPendingBillingTransactionId(): String? {
        return tokenManager.getBillingPendingTransactionId()
    }

    suspend fun clearPendingBillingTransactionId() {
        tokenManager.clearBillingPendingTransactionId()
    }


    fun hasPermission(permission: String): Boolean {
        // This is false when there is no user or the user has no permission list.
        return _currentUser.value?.permissions?.any { it.name == permission } == true
    }

    fun hasRole(role: String): Boolean {
        return _currentUser.value?.role?.name == role
    }

    fun isAdmin(): Boolean = hasRole("ADMIN")

    /**
     * Admins count as moderators.
     */
    fun isModerator(): Boolean = hasRole("MODERATOR") || hasRole("ADMIN")

    private fun parseUsdtInvoiceErrorResponse(error: HttpException): BillingUsdtInvoiceResponse? {
        // The error body is read once here; a blank or missing body returns null so the caller
        // rethrows the HttpException.
        val payload = error.response()?.errorBody()?.string()?.trim().orEmpty()
        if (payload.isBlank()) return null

        return try {
            val root = JSONObject(payload)
            val code = root.optString("code").trim().takeIf { it.isNotEmpty() }
            // org.json's optString returns the text "null" for a JSON null, hence the isNull
            // check. For {"message": null}, the HTTP status message is used instead.
            val message = root.optString("message").trim().takeIf { it.isNotEmpty() && !root.isNull("message") } ?: error.message()
            // Conflict details are parsed only for this code; data is always null in an error
            // response.
            val data = if (code == "USDT_PENDING_INVOICE_PLAN_MISMATCH") {
                parseUsdtPendingConflict(root.optJSONObject("data"))
            } else {
                null
            }

            BillingUsdtInvoiceResponse(
                success = false,
                message = message,
                code = code,
                data = null,
                pendingConflict = data
            )
        } catch (_: Exception) {
            // Malformed JSON yields null, which again makes the caller rethrow the original error.
            null
        }
    }

    /**
     * Each string field is trimmed, and a blank value becomes null.
     */
    private fun parseUsdtPendingConflict(data: JSONObject?): BillingUsdtPendingConflictData? {
        if (data == null) return null

        return BillingUsdtPendingConflictData(
            requestedPlanCode = data.optString("requestedPlanCode").trim().takeIf { it.isNotBlank() },
            requestedPlanName = data.optString("requestedPlanName").trim().takeIf { it.isNotBlank() },
            existingInvoice = data.optJSONObject("existingInvoice")?.let { parseUsdtInvoiceData(it) }
        )
    }

    private fun parseUsdtInvoiceData(data: JSONObject): BillingUsdtInvoiceData? {
        val id = data.optString("id").trim()
        // An invoice without an id becomes null, leaving existingInvoice null in the conflict.
        if (id.isBlank()) return null

        // A missing or null amount becomes NaN. optDouble also returns NaN for non-numeric text,
        // so "abc" becomes NaN and then null through isFinite.
        val amount = if (data.has("amount") && !data.isNull("amount")) data.optDouble("amount") else Double.NaN

        return BillingUsdtInvoiceData(
            id = id,
            amount = amount.takeIf { it.isFinite() },
            currency = data.optString("currency").trim().takeIf { it.isNotBlank() },
            network = data.optString("network").trim().takeIf { it.isNotBlank() },
            toAddress = data.optString("toAddress").trim().takeIf { it.isNotBlank() },
            qrPayload = data.optString("qrPayload").trim().takeIf { it.isNotBlank() },
            qrImageDataUrl = data.optString("qrImageDataUrl").trim().takeIf { it.isNotBlank() },
            status = data.optString("status").trim().takeIf { it.isNotBlank() },
            expiresAt = data.optString("expiresAt").trim().takeIf { it.isNotBlank() },
            planCode = data.optString("planCode").trim().takeIf { it.isNotBlank() },
            planName = data.optString("planName").trim().takeIf { it.isNotBlank() }
        )
    }

    /**
     * Returns true only when the session was actually cleared. Passing a snapshot limits the clear
     * to that session.
     */
    suspend fun handleUnauthorized(expectedSession: SessionTokenSnapshot? = null): Boolean {
        return clearSession(expectedSession)
    }

    private suspend fun clearSession(expectedSession: SessionTokenSnapshot?): Boolean {
        // With a snapshot, the tokens are cleared only if they still belong to it. A mismatch
        // returns false and leaves the newer session's state untouched.
        if (expectedSession != null && !tokenManager.clearTokensIfSessionMatches(expectedSession)) return false
        val generation = beginSessionBoundary()
        notificationEndpointManager.clearLocalRegistrationState()
        // If another boundary began while local registration state was cleared, the newer one owns
        // the tokens and this call stops.
        if (generation != sessionGeneration) return false
        // In the snapshot case the tokens were already cleared above, so only the unconditional
        // case clears them here.
        if (expectedSession == null) tokenManager.clearTokens()
        return true
    }
}
