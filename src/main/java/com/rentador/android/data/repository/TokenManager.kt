/*
 * Keeps the session's access and refresh tokens in the injected SharedPreferences and mirrors them
 * into state flows. It also holds a pending billing transaction id and a photo cache namespace.
 * Every token write runs under tokenLock and bumps sessionRevision. A caller can therefore take a
 * SessionTokenSnapshot, do slow work such as a refresh, and commit with
 * replaceTokensIfRefreshMatches or clearTokensIfSessionMatches only if nothing changed meanwhile.
 * Access tokens pass a JWT expiry check on every read, so an expired one surfaces as null.
 */
package com.rentador.android.data.repository

import android.content.Context
import android.content.SharedPreferences
import android.util.Base64
import dagger.hilt.android.qualifiers.ApplicationContext
import java.util.UUID
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.runBlocking
import org.json.JSONObject

@Singleton
class TokenManager constructor(
    private val securePrefs: SharedPreferences
) {
    /**
     * Declared before the flows because their initializers already call readAccessToken, which
     * locks on it. The lock is reentrant, so methods holding it may call each other.
     */
    private val tokenLock = Any()
    // Bumped on every save/clear so callers can detect that the session changed under them.
    private var sessionRevision: Long = 0L
    private val _accessToken = MutableStateFlow<String?>(readAccessToken())
    /**
     * Unlike the access token, the refresh token is stored and exposed as is, with no expiry
     * check.
     */
    private val _refreshToken = MutableStateFlow<String?>(readRefreshToken())

    val accessToken: Flow<String?> = _accessToken.asStateFlow()
    val refreshToken: Flow<String?> = _refreshToken.asStateFlow()

    /**
     * The session with the photo cache namespace it may use; the namespace is kept across restarts
     * and replaced when the tokens are cleared.
     */
    val imageSessionSnapshot: ImageSessionSnapshot
        get() = synchronized(tokenLock) { ImageSessionSnapshot(getSessionSnapshot(), imageCacheNamespace()) }
    /**
     * Must come after tokenLock, sessionRevision and securePrefs, because its getter reads all
     * three. It is refreshed on every save, replace and clear.
     */
    private val _imageSessions = MutableStateFlow(imageSessionSnapshot)
    val imageSessions: StateFlow<ImageSessionSnapshot> = _imageSessions.asStateFlow()

    /**
     * Fires for writes from any editor of these preferences, this class's own included, and then
     * just re-stores the same values. Keys other than the two tokens are ignored.
     */
    private val listener = SharedPreferences.OnSharedPreferenceChangeListener { _, key ->
        synchronized(tokenLock) {
            when (key) {
                KEY_ACCESS_TOKEN -> _accessToken.value = readAccessToken()
                KEY_REFRESH_TOKEN -> _refreshToken.value = readRefreshToken()
            }
        }
    }

    init {
        securePrefs.registerOnSharedPreferenceChangeListener(listener)
    }

    @Inject constructor(@ApplicationContext context: Context) : this(
        SecureTokenPreferences.create(context)
    )

    fun saveTokens(accessToken: String?, refreshToken: String?) {
        synchronized(tokenLock) {
            // Bumped before the write, so a snapshot taken earlier no longer passes
            // isCurrentSession.
            sessionRevision += 1L
            writeTokens(accessToken, refreshToken)
        }
    }

    /**
     * Callers must hold tokenLock. apply() updates the in-memory preferences at once, so the
     * snapshot built on the last line already sees the new tokens.
     */
    private fun writeTokens(accessToken: String?, refreshToken: String?) {
        securePrefs.edit()
            .putString(KEY_ACCESS_TOKEN, accessToken)
            .putString(KEY_REFRESH_TOKEN, refreshToken)
            .apply()
        _accessToken.value = validateTokenOrNull(accessToken)
        _refreshToken.value = refreshToken
        _imageSessions.value = imageSessionSnapshot
    }

    fun getSessionSnapshot(): SessionTokenSnapshot = synchronized(tokenLock) {
        SessionTokenSnapshot(
            accessToken = getAccessTokenSync(),
            refreshToken = readRefreshToken(),
            sessionRevision = sessionRevision
        )
    }

    fun isCurrentSession(snapshot: SessionTokenSnapshot): Boolean = synchronized(tokenLock) {
        sessionRevision == snapshot.sessionRevision
    }

    /**
     * Acts as compare-and-set for a refresh. It writes only if the stored refresh token still
     * equals expectedRefresh and, when given, sessionRevision equals expectedSessionRevision. A
     * null expectedSessionRevision skips that check. Unlike saveTokens, it does not bump the
     * revision.
     */
    fun replaceTokensIfRefreshMatches(
        expectedRefresh: String,
        accessToken: String,
        refreshToken: String?,
        expectedSessionRevision: Long? = null
    ): Boolean = synchronized(tokenLock) {
        if (
            readRefreshToken() != expectedRefresh ||
            (expectedSessionRevision != null && sessionRevision != expectedSessionRevision)
        ) {
            false
        } else {
            // A null new refresh token keeps the old one: with "r1" stored and expected and
            // refreshToken null, "r1" stays.
            writeTokens(accessToken, refreshToken ?: expectedRefresh)
            true
        }
    }

    suspend fun getAccessToken(): String? = validateTokenOrNull(readAccessToken())

    fun getAccessTokenSync(): String? = runBlocking { getAccessToken() }

    suspend fun getRefreshToken(): String? = readRefreshToken()

    fun getRefreshTokenSync(): String? = runBlocking { getRefreshToken() }

    /**
     * Also drops the pending billing id and writes a new random namespace, so the next
     * imageSessionSnapshot carries a different one.
     */
    fun clearTokens() {
        synchronized(tokenLock) {
            sessionRevision += 1L
            securePrefs.edit()
                .remove(KEY_ACCESS_TOKEN)
                .remove(KEY_REFRESH_TOKEN)
                .remove(KEY_BILLING_PENDING_TRANSACTION_ID)
                .putString(KEY_IMAGE_CACHE_NAMESPACE, UUID.randomUUID().toString())
                .apply()
            _accessToken.value = null
            _refreshToken.value = null
            _imageSessions.value = imageSessionSnapshot
        }
    }

    /**
     * Clears only if the revision and the stored refresh token both still match. The nested
     * clearTokens re-enters tokenLock, which synchronized allows.
     */
    fun clearTokensIfSessionMatches(expected: SessionTokenSnapshot): Boolean = synchronized(tokenLock) {
        if (sessionRevision != expected.sessionRevision || readRefreshToken() != expected.refreshToken) {
            false
        } else {
            clearTokens()
            true
        }
    }

    suspend fun saveBillingPendingTransactionId(transactionId: String?) {
        // Null, empty and whitespace-only ids all become a removal; " tx1 " is stored as "tx1".
        val normalized = transactionId?.trim().orEmpty()
        if (normalized.isBlank()) {
            securePrefs.edit().remove(KEY_BILLING_PENDING_TRANSACTION_ID).apply()
        } else {
            securePrefs.edit().putString(KEY_BILLING_PENDING_TRANSACTION_ID, normalized).apply()
        }
    }

    suspend fun getBillingPendingTransactionId(): String? =
        securePrefs.getString(KEY_BILLING_PENDING_TRANSACTION_ID, null)
            ?.trim()
            ?.takeIf { it.isNotBlank() }

    suspend fun clearBillingPendingTransactionId() {
        securePrefs.edit().remove(KEY_BILLING_PENDING_TRANSACTION_ID).apply()
    }

    /**
     * Blocks the caller. Returns false when the token is missing, blank or expired.
     */
    fun hasValidToken(): Boolean = runBlocking { getAccessToken() != null }

    private fun validateTokenOrNull(token: String?): String? {
        if (token.isNullOrBlank()) return null
        if (isJwtExpired(token)) return null
        return token
    }

    // A token without a positive "exp" claim is treated as not expired; unparsable tokens are expired.
    private fun isJwtExpired(token: String): Boolean {
        return try {
            val parts = token.split('.')
            // A token without a dot has no payload and counts as expired.
            if (parts.size < 2) return true
            val payloadBytes = Base64.decode(parts[1], Base64.URL_SAFE or Base64.NO_WRAP or Base64.NO_PADDING)
            val payloadJson = String(payloadBytes, Charsets.UTF_8)
            val exp = JSONObject(payloadJson).optLong("exp", 0L)
            if (exp <= 0L) return false
            // exp is in seconds, so now is cut to seconds. With exp 500 and now 500, the token
            // already counts as expired.
            val now = System.currentTimeMillis() / 1000
            now >= exp
        } catch (e: Exception) {
            true
        }
    }

    private fun readAccessToken(): String? = synchronized(tokenLock) {
        validateTokenOrNull(securePrefs.getString(KEY_ACCESS_TOKEN, null))
    }

    private fun readRefreshToken(): String? = synchronized(tokenLock) {
        securePrefs.getString(KEY_REFRESH_TOKEN, null)
    }

    /**
     * On the first read with no stored value, a fresh random UUID is persisted. Later reads return
     * it until clearTokens replaces it.
     */
    private fun imageCacheNamespace(): String =
        securePrefs.getString(KEY_IMAGE_CACHE_NAMESPACE, null)
            ?: UUID.randomUUID().toString().also {
                securePrefs.edit().putString(KEY_IMAGE_CACHE_NAMESPACE, it).apply()
            }

    companion object {
        private const val KEY_ACCESS_TOKEN = "access_token"
        private const val KEY_REFRESH_TOKEN = "refresh_token"
        private const val KEY_BILLING_PENDING_TRANSACTION_ID = "billing_pending_transaction_id"
        private const val KEY_IMAGE_CACHE_NAMESPACE = "image_cache_namespace"
    }
}
