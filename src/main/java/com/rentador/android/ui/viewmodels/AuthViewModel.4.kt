package com.rentador.android.ui.viewmodels

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.rentador.android.R
import com.rentador.android.data.repository.AuthRepository
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.launch

class AuthViewModel(
    private val authRepository: AuthRepository,
) : ViewModel() {

    private val _uiState = MutableStateFlow(AuthUiState())

    /**
     * Holds the id of the most recently started payment, either a USDT invoice id or a Stripe
     * transaction id. Each new start overwrites it.
     */
    private var billingPendingTransactionId: String? = null


    fun selectBillingPlan(planCode: String) {
        // Plan codes are compared trimmed and lowercased on both sides, so " Pro " selects a plan
        // coded "pro". Blank input or an unknown code returns with the state left as it is.
        val normalizedCode = planCode.trim().lowercase()
        if (normalizedCode.isBlank()) return

        val currentState = _uiState.value
        val selectedPlan = currentState.billingConfig?.plans?.firstOrNull {
            it.code.trim().lowercase() == normalizedCode
        } ?: return

        // Choosing a plan clears any earlier billing error or message and recomputes the USDT
        // pending conflict against the current transactions and invoice.
        _uiState.value = currentState.copy(
            billingSelectedPlan = selectedPlan,
            billingError = null,
            billingMessage = null,
            selectedPlanPendingConflict = resolveUsdtPendingConflict(
                selectedPlan = selectedPlan,
                transactions = currentState.billingTransactions,
                existingInvoice = currentState.billingUsdtInvoice,
            ),
        )
    }

    // ==================== 支付流程 ====================

    private enum class BillingPaymentRail { STRIPE, USDT }

    fun startSubscriptionPaymentStripe() {
        startSubscriptionPayment(BillingPaymentRail.STRIPE)
    }

    fun startSubscriptionPaymentUsdt() {
        startSubscriptionPayment(BillingPaymentRail.USDT)
    }

    private fun startSubscriptionPayment(targetRail: BillingPaymentRail) {
        viewModelScope.launch {
            val latest = _uiState.value
            val config = latest.billingConfig
            val selectedPlan = resolvePreferredPlan(
                config = config,
                subscription = latest.billingSubscription,
                preferredPlanCode = latest.billingSelectedPlan?.code,
            )
            if (config == null || selectedPlan == null) {
                _uiState.value = _uiState.value.copy(
                    billingError = text(R.string.auth_vm_error_billing_plan_not_configured),
                )
                return@launch
            }

            // A rail is usable only when the method is enabled globally and the chosen plan is
            // configured for it. If both are off, this generic error is shown instead of a
            // rail-specific one.
            val stripeEnabled = config.methods.stripe.enabled && selectedPlan.stripeConfigured
            val usdtEnabled = config.methods.usdt.enabled && selectedPlan.usdtConfigured
            if (!stripeEnabled && !usdtEnabled) {
                _uiState.value = _uiState.value.copy(
                    billingError = text(R.string.auth_vm_error_payment_method_not_configured),
                )
                return@launch
            }

            if (targetRail == BillingPaymentRail.STRIPE && !stripeEnabled) {
                _uiState.value = _uiState.value.copy(
                    billingError = text(R.string.auth_vm_error_stripe_not_configured),
                )
                return@launch
            }

            if (targetRail == BillingPaymentRail.USDT && !usdtEnabled) {
                _uiState.value = _uiState.value.copy(
                    billingError = text(R.string.auth_vm_error_usdt_not_configured),
                )
                return@launch
            }

            // Loading is set only after every check has passed, so the earlier returns never leave
            // billingLoading switched on.
            _uiState.value = _uiState.value.copy(
                billingLoading = true,
                billingMessage = null,
                billingError = null,
                billingSelectedPlan = selectedPlan,
            )
            when (targetRail) {
                BillingPaymentRail.USDT -> {
                    val invoiceResult = authRepository.createUsdtInvoice(selectedPlan.code)
                    invoiceResult.onSuccess { response ->
                        if (!response.success) {
                            // A plan-mismatch conflict that carries an existing invoice is handed
                            // to applyPendingUsdtConflict, and no error is shown for it.
                            if (
                                response.code == "USDT_PENDING_INVOICE_PLAN_MISMATCH" &&
                                response.pendingConflict?.existingInvoice != null
                            ) {
                                response.pendingConflict?.let(::applyPendingUsdtConflict)
                                return@launch
                            }

                            val errorMessage = response.message
                                ?: text(R.string.auth_vm_error_create_invoice_failed)
                            // This is a case-insensitive substring match on the server text. The
                            // notice runs in its own coroutine, and the error is still shown
                            // either way.
                            if (errorMessage.lowercase().contains("too many pending usdt invoices")) {
                                viewModelScope.launch { notifyTooManyPendingInvoices(errorMessage) }
                            }
                            _uiState.value = _uiState.value.copy(
                                billingError = errorMessage,
                                billingLoading = false,
                            )
                            return@launch
                        }
                        // A successful response with no invoice data is treated as a failure.
                        val usdtInvoice = response.data ?: run {
                            _uiState.value = _uiState.value.copy(
                                billingError = text(R.string.auth_vm_error_usdt_invoice_empty),
                                billingLoading = false,
                            )
                            return@launch
                        }
                        billingPendingTransactionId = usdtInvoice.id
                        // The watcher is launched separately, so this coroutine goes on at once to
                        // publish the invoice.
                        viewModelScope.launch { watchUsdtInvoice(usdtInvoice) }
                        // If the server sends a null or blank QR payload, one is built from the
                        // invoice address and amount.
                        _uiState.value = _uiState.value.copy(
                            billingLoading = false,
                            billingPaymentInProgress = true,
                            billingMessage = null,
                            billingUsdtInvoice = usdtInvoice.copy(
                                qrPayload = if (usdtInvoice.qrPayload.isNullOrBlank()) {
                                    buildUsdtQrPayload(usdtInvoice.toAddress, usdtInvoice.amount)
                                } else {
                                    usdtInvoice.qrPayload
                                } ?: buildUsdtQrPayload(usdtInvoice.toAddress, usdtInvoice.amount),
                            ),
                            selectedPlanPendingConflict = null,
                            showUsdtPaymentPage = true,
                        )
                        // Only the USDT path refreshes billing here. The Stripe path relies on
                        // polling and its checkout watcher.
                        refreshBilling(showLoading = false, afterMutation = true)
                        startBillingPolling()
                    }.onFailure {
                        // The failure path checks for the same phrase but sends a different
                        // notification.
                        val errorMessage = formatServerError(it, text(R.string.auth_vm_error_create_usdt_invoice_failed))
                        if (errorMessage.lowercase().contains("too many pending usdt invoices")) {
                            viewModelScope.launch { notifyTooManyPendingInvoicesError(errorMessage) }
                        }
                        _uiState.value = _uiState.value.copy(
                            billingError = errorMessage,
                            billingLoading = false,
                        )
                    }
                }
                BillingPaymentRail.STRIPE -> {
                    // The same URL is passed as both return targets of the checkout session.
                    val returnUrl = getBillingReturnUrl()
                    val stripeResult = authRepository.createStripeCheckoutSession(selectedPlan.code, returnUrl, returnUrl)
                    stripeResult.onSuccess { response ->
                        if (!response.success) {
                            _uiState.value = _uiState.value.copy(
                                billingError = response.message ?: text(R.string.auth_vm_error_start_checkout_failed),
                                billingLoading = false,
                            )
                            return@launch
                        }
                        val checkoutData = response.data
                        val checkoutUrl = checkoutData?.checkoutUrl
                        // A blank checkout URL is treated the same as a missing one.
                        if (checkoutData == null || checkoutUrl.isNullOrBlank()) {
                            _uiState.value = _uiState.value.copy(
                                billingError = text(R.string.auth_vm_error_checkout_url_missing),
                                billingLoading = false,
                            )
                            return@launch
                        }
                        billingPendingTransactionId = checkoutData.transactionId
                        viewModelScope.launch { watchStripeCheckout(checkoutData) }
                        _uiState.value = _uiState.value.copy(
                            billingLoading = false,
                            billingPaymentInProgress = true,
                            stripeCheckoutUrl = checkoutUrl,
                        )
                        startBillingPolling()
                    }.onFailure {
                        _uiState.value = _uiState.value.copy(
                            billingError = formatServerError(it, text(R.string.auth_vm_error_start_checkout_failed)),
                            billingLoading = false,
                        )
                    }
                }
            }
        }
    }
}
