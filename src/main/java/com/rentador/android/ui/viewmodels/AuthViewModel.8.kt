package com.rentador.android.ui.viewmodels

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.rentador.android.R
import com.rentador.android.data.model.BillingPlanInfo
import com.rentador.android.data.model.BillingTransaction
import com.rentador.android.data.model.BillingUsdtInvoiceData
import com.rentador.android.data.model.BillingUsdtPendingConflictData
import com.rentador.android.data.model.DealerRegistrationFieldErrors
import com.rentador.android.data.repository.AuthRepository
import java.math.BigDecimal
import java.math.RoundingMode
import java.net.SocketTimeoutException
import java.net.UnknownHostException
import java.util.Locale
import javax.net.ssl.SSLHandshakeException
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.launch
import org.json.JSONObject
import retrofit2.HttpException

class AuthViewModel(
    private val authRepository: AuthRepository,
) : ViewModel() {
    private val _uiState = MutableStateFlow(AuthUiState())

    private var billingPendingTransactionId: String? = null

    // Returns a conflict when the pending USDT invoice was issued for another plan than the selected one.
    private fun resolveUsdtPendingConflict(
        selectedPlan: BillingPlanInfo?,
        transactions: List<BillingTransaction>,
        existingInvoice: BillingUsdtInvoiceData?,
    ): BillingUsdtPendingConflictData? {
        // No remembered pending id or no selected plan code means no conflict.
        val pendingId = billingPendingTransactionId?.trim().orEmpty()
        if (pendingId.isBlank()) return null
        val selectedCode = selectedPlan?.code?.trim().orEmpty()
        if (selectedCode.isBlank()) return null
        val normalizedSelectedCode = selectedCode.lowercase(Locale.US)
        if (normalizedSelectedCode.isBlank()) return null

        // The provider is matched after trimming and lowercasing, so " USDT_TRC20" also counts.
        val pendingTx = transactions.firstOrNull {
            it.id == pendingId &&
                it.provider.trim().lowercase(Locale.US) == "usdt_trc20"
        }
        // The plan code from the matching transaction wins over the one on the saved invoice.
        val pendingPlanCode = pendingTx?.planCode
            ?: existingInvoice?.planCode
        val normalizedPendingPlanCode = pendingPlanCode?.trim()?.lowercase(Locale.US).orEmpty()
        if (normalizedPendingPlanCode.isBlank() || normalizedPendingPlanCode == normalizedSelectedCode) return null

        // The saved invoice stands in only when its id matches the pending id, so an invoice for
        // another transaction is never reported as the conflict.
        val pendingInvoice = pendingTx?.let { buildUsdtInvoiceFromTransaction(it, existingInvoice) }
            ?: existingInvoice?.takeIf { it.id == pendingId }
        if (pendingInvoice == null) return null

        return BillingUsdtPendingConflictData(
            requestedPlanCode = selectedCode,
            requestedPlanName = selectedPlan?.name,
            existingInvoice = pendingInvoice.copy(
                planCode = pendingInvoice.planCode ?: normalizedPendingPlanCode,
                planName = pendingInvoice.planName ?: pendingTx?.planName,
            ),
        )
    }

    private fun applyPendingUsdtConflict(conflict: BillingUsdtPendingConflictData) {
        val invoice = conflict.existingInvoice ?: return
        val normalizedInvoiceId = invoice.id.trim()
        if (normalizedInvoiceId.isBlank()) return
        // The in-memory id is set at once, while saving it runs in the background and may finish
        // later.
        billingPendingTransactionId = normalizedInvoiceId
        viewModelScope.launch {
            authRepository.savePendingBillingTransactionId(normalizedInvoiceId)
        }
        val normalizedInvoice = invoice.copy(
            qrPayload = invoice.qrPayload?.takeIf { it.isNotBlank() }
                ?: buildUsdtQrPayload(invoice.toAddress, invoice.amount),
        )
        val state = _uiState.value
        _uiState.value = state.copy(
            isBillingCheckoutLoading = false,
            showBillingUsdtPayment = true,
            billingCheckoutInProgressCode = null,
            billingCheckoutError = text(R.string.auth_vm_usdt_pending_conflict_info),
            billingUsdtInvoice = normalizedInvoice,
            billingPendingUsdtConflict = conflict.copy(existingInvoice = normalizedInvoice),
            isBillingUsdtRefreshLoading = false,
        )
        // After the refresh, the conflict state is written again so the payment view and notice
        // stay shown. A conflict the refresh itself set is kept.
        viewModelScope.launch {
            refreshBillingInternal(silent = false)
            val latest = _uiState.value
            _uiState.value = latest.copy(
                isBillingCheckoutLoading = false,
                showBillingUsdtPayment = true,
                billingCheckoutInProgressCode = null,
                billingCheckoutError = text(R.string.auth_vm_usdt_pending_conflict_info),
                billingPendingUsdtConflict = latest.billingPendingUsdtConflict ?: conflict.copy(existingInvoice = normalizedInvoice),
            )
            // Polling starts only after the first refresh has finished.
            startBillingPolling()
        }
    }

    private fun buildUsdtInvoiceFromTransaction(
        transaction: BillingTransaction,
        fallback: BillingUsdtInvoiceData?,
    ): BillingUsdtInvoiceData {
        // Transaction fields win over the fallback invoice. Currency and network default to USDT
        // and TRC20.
        val resolvedAddress = transaction.toAddress ?: fallback?.toAddress
        val resolvedAmount = transaction.amount ?: fallback?.amount
        return BillingUsdtInvoiceData(
            id = transaction.id,
            amount = resolvedAmount,
            currency = transaction.currency ?: fallback?.currency ?: "USDT",
            network = transaction.network ?: fallback?.network ?: "TRC20",
            toAddress = resolvedAddress,
            qrPayload = fallback?.qrPayload?.takeIf { it.isNotBlank() }
                ?: buildUsdtQrPayload(resolvedAddress, resolvedAmount),
            status = transaction.status.takeIf { it.isNotBlank() } ?: fallback?.status,
            expiresAt = transaction.expiresAt ?: fallback?.expiresAt,
        )
    }

    private fun buildUsdtQrPayload(toAddress: String?, amount: Double?): String? {
        val normalizedAddress = toAddress?.trim().orEmpty()
        // With no usable address there is no QR payload at all, even when an amount is known.
        if (normalizedAddress.isBlank()) return null
        return if (amount != null) {
            // The amount is rounded to six decimals, half up. A whole number is written without
            // decimals, for example 10.0 gives "amount=10". Any other amount keeps all six places,
            // so 12.5 gives "amount=12.500000" and 1.2345678 gives "amount=1.234568".
            val scaledAmount = BigDecimal.valueOf(amount).setScale(6, RoundingMode.HALF_UP)
            val amountText = if (scaledAmount.stripTrailingZeros().scale() <= 0) {
                scaledAmount.toBigInteger().toString()
            } else {
                scaledAmount.toPlainString()
            }
            "tron:$normalizedAddress?amount=$amountText&token=USDT"
        } else {
            "tron:$normalizedAddress?token=USDT"
        }
    }

    private fun formatLoginError(throwable: Throwable): String {
        if (throwable is SocketTimeoutException) {
            return text(R.string.auth_vm_error_connection_timeout)
        }
        if (throwable is UnknownHostException) {
            return text(R.string.auth_vm_error_resolve_host_failed)
        }
        if (throwable is SSLHandshakeException) {
            return text(R.string.auth_vm_error_ssl_handshake_failed)
        }
        if (throwable is HttpException) {
            val baseMessage = when (throwable.code()) {
                401 -> text(R.string.auth_vm_error_auth_failed)
                423 -> text(R.string.auth_vm_error_auth_failed_retry_later)
                429 -> text(R.string.auth_vm_error_too_many_login_attempts)
                else -> throwable.message() ?: text(R.string.auth_vm_error_login_failed)
            }

            // The error body can be read only once, so it is read here and parsed from this
            // string.
            val rawBody = throwable.response()?.errorBody()?.string()
            if (rawBody.isNullOrBlank()) {
                return baseMessage
            }

            return try {
                val json = JSONObject(rawBody)
                val message = json.optString("message", baseMessage).ifBlank { baseMessage }
                // -1 marks an attemptsRemaining that is absent, null or not numeric. A value of 0
                // still produces the attempts-left message.
                val attemptsRemaining = if (json.has("attemptsRemaining") && !json.isNull("attemptsRemaining")) {
                    json.optInt("attemptsRemaining", -1)
                } else -1
                val retryAfterSeconds = if (json.has("retryAfter") && !json.isNull("retryAfter")) {
                    json.optInt("retryAfter", -1)
                } else -1

                when {
                    throwable.code() == 401 && attemptsRemaining >= 0 ->
                        text(R.string.auth_vm_error_attempts_left, message, attemptsRemaining)
                    throwable.code() == 429 && retryAfterSeconds > 0 -> {
                        // Seconds are rounded up to whole minutes, so 61 s shows as 2 minutes and
                        // 60 s as 1. A retryAfter of zero or less skips this message.
                        val retryMinutes = kotlin.math.ceil(retryAfterSeconds / 60.0).toInt()
                        text(R.string.auth_vm_error_retry_in_minutes, message, retryMinutes)
                    }
                    else -> message
                }
            } catch (_: Exception) {
                // A body that is not a JSON object falls back to the status-based message.
                baseMessage
            }
        }
        return throwable.message ?: text(R.string.auth_vm_error_login_failed)
    }

    private fun formatRegistrationError(throwable: Throwable): ParsedDealerRegistrationError {
        // The exception's own message is shown as is. It falls back to the generic registration
        // text only when the message is null.
        if (throwable is IllegalArgumentException) {
            return ParsedDealerRegistrationError(
                message = throwable.message ?: text(R.string.auth_vm_registration_failed)
            )
        }
        if (throwable is SocketTimeoutException) {
            return ParsedDealerRegistrationError(
                message = text(R.string.auth_vm_error_connection_timeout)
            )
        }
        if (throwable is UnknownHostException) {
            return ParsedDealerRegistrationError(
                message = text(R.string.auth_vm_error_resolve_host_failed)
            )
        }
        if (throwable is SSLHandshakeException) {
            return ParsedDealerRegistrationError(
                message = text(R.string.auth_vm_error_ssl_handshake_failed)
            )
        }
        if (throwable is HttpException) {
            return parseDealerRegistrationHttpError(throwable)
        }
        return ParsedDealerRegistrationError(
            message = throwable.message ?: text(R.string.auth_vm_registration_failed)
        )
    }

    private fun parseDealerRegistrationHttpError(throwable: HttpException): ParsedDealerRegistrationError {
        val fallbackMessage = throwable.message() ?: text(R.string.auth_vm_registration_failed)
        val rawBody = throwable.response()?.errorBody()?.string()
        if (rawBody.isNullOrBlank()) {
            return ParsedDealerRegistrationError(message = fallbackMessage)
        }

        return try {
            val json = JSONObject(rawBody)
            val message = json.optString("message", fallbackMessage).ifBlank { fallbackMessage }
            val fieldErrors = parseDealerRegistrationFieldErrors(json.optJSONObject("fieldErrors"))
            val retryAfterSeconds = if (json.has("retryAfter") && !json.isNull("retryAfter")) {
                json.optInt("retryAfter", -1)
            } else {
                -1
            }

            when {
                // Field errors take precedence, so a 429 that carries fieldErrors never shows the
                // retry-in-minutes text.
                fieldErrors != null -> ParsedDealerRegistrationError(message = message, fieldErrors = fieldErrors)
                throwable.code() == 429 && retryAfterSeconds > 0 -> {
                    val retryMinutes = kotlin.math.ceil(retryAfterSeconds / 60.0).toInt()
                    ParsedDealerRegistrationError(
                        message = text(R.string.auth_vm_error_retry_in_minutes, message, retryMinutes)
                    )
                }
                else -> ParsedDealerRegistrationError(message = message)
            }
        } catch (_: Exception) {
            ParsedDealerRegistrationError(message = fallbackMessage)
        }
    }

    private fun parseDealerRegistrationFieldErrors(json: JSONObject?): DealerRegistrationFieldErrors? {
        if (json == null) return null

        val fieldErrors = DealerRegistrationFieldErrors(
            phoneNumber = parseJsonStringList(json, "phoneNumber"),
            password = parseJsonStringList(json, "password"),
            email = parseJsonStringList(json, "email"),
            companyName = parseJsonStringList(json, "companyName"),
            licenseNumber = parseJsonStringList(json, "licenseNumber"),
            address = parseJsonStringList(json, "address"),
            licenseFile = parseJsonStringList(json, "licenseFile")
        )
        // Returns null when no field has any message, so callers can treat null as no field
        // errors.
        return fieldErrors.takeUnless(DealerRegistrationFieldErrors::isEmpty)
    }

}
