package com.rentador.android.ui.viewmodels

import androidx.lifecycle.ViewModel
import com.rentador.android.R
import com.rentador.android.data.repository.AuthRepository
import java.net.SocketTimeoutException
import java.net.UnknownHostException
import javax.net.ssl.SSLHandshakeException
import kotlin.math.ceil
import kotlinx.coroutines.flow.MutableStateFlow
import org.json.JSONObject
import retrofit2.HttpException

class AuthViewModel : ViewModel() {
    companion object

    private val authRepository = AuthRepository()
    private val _uiState = MutableStateFlow(AuthUiState())

    // Reads either a JSON array of strings or a single string under the key,
    // trimming values and dropping blanks and duplicates.
    private fun parseJsonStringList(json: JSONObject, key: String): List<String> {
        val array = json.optJSONArray(key)
        if (array != null) {
            val result = mutableListOf<String>()
            for (i in 0 until array.length()) {
                val value = array.optString(i).trim()
                if (value.isNotEmpty() && value !in result) {
                    result += value
                }
            }
            return result
        }
        val single = json.optString(key).trim()
        return if (single.isEmpty()) {
            emptyList()
        } else {
            listOf(single)
        }
    }

    private fun formatServerError(throwable: Throwable, defaultMessage: String): String {
        return when (throwable) {
            is IllegalArgumentException -> throwable.message ?: defaultMessage
            is SocketTimeoutException -> text(R.string.auth_vm_error_connection_timeout)
            is UnknownHostException -> text(R.string.auth_vm_error_resolve_host_failed)
            is SSLHandshakeException -> text(R.string.auth_vm_error_ssl_handshake_failed)
            is HttpException -> {
                var message = throwable.message() ?: defaultMessage
                // The error body can be read only once, so it is read here and then parsed; a body
                // that is not JSON falls to the catch below and keeps the HTTP status message.
                val errorBody = throwable.response()?.errorBody()?.string()
                if (!errorBody.isNullOrBlank()) {
                    val parsed = try {
                        val json = JSONObject(errorBody)
                        // A blank or missing "message" falls back to the HTTP status message.
                        val parsedMessage = json.optString("message", message).ifBlank { message }
                        val errorCode = json.optString("code", "")
                        // A missing or null retryAfter becomes -1, which turns off the wait-time
                        // message.
                        val retryAfter = if (json.has("retryAfter") && !json.isNull("retryAfter")) {
                            json.optInt("retryAfter", -1)
                        } else {
                            -1
                        }
                        when {
                            throwable.code() == 403 && errorCode == "PASSWORD_CHANGE_REQUIRED" ->
                                text(R.string.auth_vm_error_password_change_required)
                            throwable.code() == 429 && retryAfter > 0 -> {
                                // Rounds seconds up to whole minutes, so 61 seconds shows as 2
                                // minutes and 60 as 1.
                                val minutes = ceil(retryAfter.toDouble() / 60.0).toInt()
                                text(R.string.auth_vm_error_retry_in_minutes, parsedMessage, minutes)
                            }
                            else -> parsedMessage
                        }
                    } catch (e: Exception) {
                        null
                    }
                    if (parsed != null) {
                        message = parsed
                    }
                }
                message
            }
            else -> throwable.message ?: defaultMessage
        }
    }

    override fun onCleared() {
        // Polling stops before the ViewModel is torn down.
        stopBillingPolling()
        super.onCleared()
    }

    private suspend fun refreshNotificationsInternal(showLoading: Boolean) {
        val current = _uiState.value
        if (showLoading) {
            _uiState.value = current.copy(isNotificationsLoading = true, notificationsError = null)
        }

        // Starts from the values already shown, so a failed call keeps the previous count and
        // items instead of clearing them.
        var unreadCount = current.notificationsUnreadCount
        var items = current.notificationsItems
        var errorMessage: String? = null

        authRepository.getNotificationsUnreadCount()
            .onSuccess { response ->
                if (response.success) {
                    // A successful reply with no data resets the count to zero.
                    unreadCount = response.data?.unreadCount ?: 0
                } else {
                    errorMessage = response.message ?: text(R.string.profile_notifications_load_failed)
                }
            }
            .onFailure { throwable ->
                errorMessage = formatServerError(throwable, text(R.string.profile_notifications_load_failed))
            }

        authRepository.getNotifications(limit = 20, unreadOnly = true)
            .onSuccess { response ->
                if (response.success) {
                    items = response.data
                } else if (errorMessage == null) {
                    errorMessage = response.message ?: text(R.string.profile_notifications_load_failed)
                }
            }
            .onFailure { throwable ->
                if (errorMessage == null) {
                    errorMessage = formatServerError(throwable, text(R.string.profile_notifications_load_failed))
                }
            }

        // Copies from the latest state rather than from current, so changes made while the calls
        // were suspended are kept.
        _uiState.value = _uiState.value.copy(
            isNotificationsLoading = false,
            notificationsUnreadCount = unreadCount,
            notificationsItems = items,
            isNotificationsMarkingRead = false,
            notificationsError = errorMessage
        )
    }

    private enum class BillingPaymentRail {
        STRIPE,
        USDT
    }
}
