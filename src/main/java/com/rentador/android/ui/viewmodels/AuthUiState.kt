/*
 * Holds one immutable snapshot of the authentication, dealer-registration, password-change,
 * billing and notification-inbox state. Every constructor parameter has a default, so
 * AuthUiState() is a signed-out, idle state with empty lists, zero counters and no messages.
 * Because it is a data class, a new state is built with copy() by changing only the fields that
 * move. The one derived property is computed from a stored flag and is never stored itself.
 */
package com.rentador.android.ui.viewmodels

import com.rentador.android.data.model.BillingConfigData
import com.rentador.android.data.model.BillingPlanInfo
import com.rentador.android.data.model.BillingSubscription
import com.rentador.android.data.model.BillingTransaction
import com.rentador.android.data.model.BillingUsdtInvoiceData
import com.rentador.android.data.model.BillingUsdtPendingConflictData
import com.rentador.android.data.model.DealerProfile
import com.rentador.android.data.model.DealerRegistrationFieldErrors
import com.rentador.android.data.model.NotificationInboxItem
import com.rentador.android.data.model.User

/**
 * Nullable message and identifier fields use null to mean "nothing to show" or "no transaction".
 * shouldOpenBillingSection is a Boolean?, so it has three states (null, true, false) rather than
 * two. Only constructor parameters take part in the generated equals, hashCode, toString and copy.
 * isDealerRegistering is declared in the class body, so it is left out of all four and always
 * matches dealerRegistrationLoading. For example, copy(dealerRegistrationLoading = true) makes
 * isDealerRegistering true with no separate update.
 */
data class AuthUiState(
    val isLoading: Boolean = false,
    val error: String? = null,
    /** La sesión expiró; el usuario debe volver a iniciar sesión. */
    val sessionExpired: Boolean = false,
    val registerSuccess: Boolean = false,
    val isAuthenticated: Boolean = false,
    val isViewer: Boolean = false,
    val user: User? = null,
    val profile: DealerProfile? = null,
    val dealerRegistrationLoading: Boolean = false,
    val dealerRegistrationError: String? = null,
    val dealerRegistrationSuccess: String? = null,
    /** Errores por campo del último intento de solicitud de acceso dealer. */
    val dealerRegistrationFieldErrors: DealerRegistrationFieldErrors? = null,
    val passwordChangeLoading: Boolean = false,
    val passwordChangeError: String? = null,
    val passwordChangeSuccess: String? = null,
    val billingConfig: BillingConfigData? = null,
    val billingSubscription: BillingSubscription? = null,
    val billingTransactions: List<BillingTransaction> = emptyList(),
    val billingHistoryMore: Boolean = false,
    val billingHistoryLoading: Boolean = false,
    val billingHistoryError: String? = null,
    val billingSelectedPlan: BillingPlanInfo? = null,
    val billingLoading: Boolean = false,
    val billingActionLoading: Boolean = false,
    val billingProcessing: Boolean = false,
    val billingError: String? = null,
    val billingInfo: String? = null,
    val billingCheckoutUrl: String? = null,
    val billingPortalUrl: String? = null,
    val billingUsdtInvoice: BillingUsdtInvoiceData? = null,
    /** Factura USDT pendiente que entra en conflicto con una nueva. */
    val billingPendingUsdtConflict: BillingUsdtPendingConflictData? = null,
    /** Controla visibilidad del dialog USDT. */
    val showUsdtInvoiceDialog: Boolean = false,
    val isBillingUsdtInvoiceCreating: Boolean = false,
    val isBillingUsdtRefreshLoading: Boolean = false,
    val billingCheckoutInProgressCode: String? = null,
    val billingActiveRedirectCheckoutTransactionId: String? = null,
    val billingPendingTransactionId: String? = null,
    val billingTransactionId: String? = null,
    val billingOpenTransactionId: String? = null,
    val shouldOpenBillingSection: Boolean? = null,
    val billingPolling: Boolean = false,
    val purchasingTierCode: String? = null,
    val grantingTransactionId: String? = null,
    val paymentError: String? = null,
    val pendingTransactionId: String? = null,
    val pendingPayAction: String? = null,
    val pendingRetryTransactionId: String? = null,
    val paymentCompleted: Boolean = false,
    val notificationsUnreadCount: Int = 0,
    val notificationsItems: List<NotificationInboxItem> = emptyList(),
    val notificationsLoading: Boolean = false,
    val notificationsActionLoading: Boolean = false,
    val notificationsError: String? = null,
    val isNotificationsLoadingMore: Boolean = false,
    val notificationOffset: Int = 0,
) {
    /** The dealer registration screen reads the registration progress under this name. */
    val isDealerRegistering: Boolean
        get() = dealerRegistrationLoading
}
