/*
 * Keeps this install's Firebase Cloud Messaging token registered with the backend as a
 * notification endpoint, and revokes that endpoint when notifications are not allowed. Each public
 * trigger launches a coroutine that runs syncCurrentEndpointIfPossible, which checks sign-in,
 * permission and token before registering. The cached token, installation id, server endpoint id
 * and last registered token all live in one private SharedPreferences file shared by every method.
 * A stored endpoint id paired with a matching registered token lets a non-forced sync skip the
 * network call.
 */
package com.rentador.android.notifications

import android.Manifest
import android.content.Context
import android.content.SharedPreferences
import android.content.pm.PackageManager
import android.os.Build
import androidx.core.content.ContextCompat
import com.google.firebase.ktx.Firebase
import com.google.firebase.messaging.ktx.messaging
import com.rentador.android.data.network.ApiService
import com.rentador.android.data.network.NotificationEndpointRegistrationRequest
import com.rentador.android.data.repository.TokenManager
import dagger.hilt.android.qualifiers.ApplicationContext
import java.util.Locale
import java.util.UUID
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import kotlinx.coroutines.tasks.await

@Singleton
class NotificationEndpointManager @Inject constructor(
    @ApplicationContext private val context: Context,
    private val apiService: ApiService,
    private val tokenManager: TokenManager
) {
    /**
     * SupervisorJob keeps one failed launch from cancelling the others; IO suits the network calls
     * and preference reads.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)
    private val prefs: SharedPreferences by lazy {
        context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
    }

    /**
     * The token is refreshed first so the non-forced sync that follows can find it in the cache.
     */
    fun initialize() {
        scope.launch {
            refreshCachedToken()
            syncCurrentEndpointIfPossible(force = false)
        }
    }

    /**
     * The token is cached before launching, so the sync reads the new value; it is forced because
     * the stored registered token is now stale.
     */
    fun onNewFcmToken(token: String) {
        cacheFcmToken(token)
        scope.launch {
            syncCurrentEndpointIfPossible(force = true)
        }
    }

    /**
     * Forced, so a grant re-registers, while a revocation reaches the unregister branch.
     */
    fun onNotificationPermissionChanged() {
        scope.launch {
            syncCurrentEndpointIfPossible(force = true)
        }
    }

    /**
     * Returns true only when the endpoint is registered, whether already or by this call. Sign-in
     * is checked first, then permission, then token.
     */
    suspend fun syncCurrentEndpointIfPossible(force: Boolean): Boolean {
        val accessToken = tokenManager.getAccessToken()
        if (accessToken.isNullOrBlank()) {
            return false
        }

        if (!areNotificationsAllowed()) {
            unregisterCurrentEndpoint()
            return false
        }

        // The cached token wins; Firebase is asked only when none is cached, and a fetched token
        // is cached as well.
        val fcmToken = cachedFcmToken() ?: refreshCachedToken()
        if (fcmToken.isNullOrBlank()) {
            return false
        }

        val currentEndpointId = endpointId()
        val currentRegisteredToken = registeredToken()
        // Skip the request when this token is already registered, unless forced.
        if (!force && !currentEndpointId.isNullOrBlank() && currentRegisteredToken == fcmToken) {
            return true
        }

        // Any exception from the request yields false and leaves stored state unchanged.
        return runCatching {
            val response = apiService.registerNotificationEndpoint(
                NotificationEndpointRegistrationRequest(
                    platform = "android",
                    provider = "fcm",
                    token = fcmToken,
                    installationId = installationId(),
                    appVersion = "1.0.18",
                    locale = Locale.getDefault().toLanguageTag()
                )
            )

            if (!response.success) {
                return@runCatching false
            }

            // A missing or blank id is not saved, yet the token still is; the skip check also
            // needs an id, so the next non-forced sync registers again.
            response.data?.endpointId
                ?.takeIf { it.isNotBlank() }
                ?.let(::saveEndpointId)
            saveRegisteredToken(fcmToken)
            true
        }.getOrElse { false }
    }

    suspend fun unregisterCurrentEndpoint(): Boolean {
        // With no stored endpoint id there is nothing to revoke, so this returns false.
        val currentEndpointId = endpointId() ?: return false
        val accessToken = tokenManager.getAccessToken()
        if (accessToken.isNullOrBlank()) {
            return false
        }

        return runCatching {
            val response = apiService.revokeNotificationEndpoint(currentEndpointId)
            // Local state is cleared only when the server reports removal, so a failed revoke
            // keeps the id for a later retry.
            if (!response.success || response.data?.removed != true) {
                return@runCatching false
            }

            clearLocalRegistrationState()
            true
        }.getOrElse { false }
    }

    /**
     * Removes only the registration keys; the cached token and installation id survive.
     */
    fun clearLocalRegistrationState() {
        prefs.edit()
            .remove(KEY_ENDPOINT_ID)
            .remove(KEY_REGISTERED_TOKEN)
            .apply()
    }

    /**
     * Blank tokens and thrown failures both yield null; only a non-blank trimmed token is cached.
     */
    private suspend fun refreshCachedToken(): String? {
        return runCatching {
            Firebase.messaging.token.await().trim().takeIf { it.isNotBlank() }?.also(::cacheFcmToken)
        }.getOrNull()
    }

    /**
     * The system-wide switch is checked first; the runtime permission applies only from API 33 on,
     * so older devices pass once that switch is on.
     */
    private fun areNotificationsAllowed(): Boolean {
        if (!NotificationChannels.areSystemNotificationsEnabled(context)) {
            return false
        }

        return Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU ||
            ContextCompat.checkSelfPermission(
                context,
                Manifest.permission.POST_NOTIFICATIONS
            ) == PackageManager.PERMISSION_GRANTED
    }

    private fun cacheFcmToken(token: String) {
        prefs.edit().putString(KEY_CACHED_FCM_TOKEN, token.trim()).apply()
    }

    private fun cachedFcmToken(): String? {
        return prefs.getString(KEY_CACHED_FCM_TOKEN, null)?.trim()?.takeIf(String::isNotBlank)
    }

    /**
     * Made once and stored, so every registration from this install sends the same id.
     */
    private fun installationId(): String {
        prefs.getString(KEY_INSTALLATION_ID, null)
            ?.trim()
            ?.takeIf(String::isNotBlank)
            ?.let { return it }

        val generated = UUID.randomUUID().toString()
        prefs.edit().putString(KEY_INSTALLATION_ID, generated).apply()
        return generated
    }

    private fun endpointId(): String? {
        return prefs.getString(KEY_ENDPOINT_ID, null)?.trim()?.takeIf(String::isNotBlank)
    }

    private fun registeredToken(): String? {
        return prefs.getString(KEY_REGISTERED_TOKEN, null)?.trim()?.takeIf(String::isNotBlank)
    }

    private fun saveEndpointId(value: String) {
        prefs.edit().putString(KEY_ENDPOINT_ID, value.trim()).apply()
    }

    private fun saveRegisteredToken(value: String) {
        prefs.edit().putString(KEY_REGISTERED_TOKEN, value.trim()).apply()
    }

    companion object {
        private const val PREFS_NAME = "notification_endpoints"
        private const val KEY_CACHED_FCM_TOKEN = "cached_fcm_token"
        private const val KEY_INSTALLATION_ID = "installation_id"
        private const val KEY_ENDPOINT_ID = "endpoint_id"
        private const val KEY_REGISTERED_TOKEN = "registered_token"
    }
}
