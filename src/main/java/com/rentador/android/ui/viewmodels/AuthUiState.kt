package com.rentador.android.ui.viewmodels

import com.rentador.android.data.model.BillingConfigData
import com.rentador.android.data.model.BillingPlanInfo
import com.rentador.android.data.model.BillingSubscription
import com.rentador.android.data.model.BillingTransaction
import com.rentador.android.data.model.BillingUsdtInvoiceData
import com.rentador.android.data.model.BillingUsdtPendingConflictData
import com.rentador.android.data.model.DealerRegistrationFieldErrors
import com.rentador.android.data.model.NotificationInboxItem

/**
 * Immutable snapshot of the auth screen state, with each change made as a new copy. The defaults
 * form the idle start: nothing loading, no errors or messages, empty lists, zero unread
 * notifications and the USDT dialog hidden. Dealer registration, password change, billing, billing
 * history and notifications each keep their own loading and message fields, so one flow's error or
 * progress never overwrites another's. A null message means nothing to show.
 */
data class AuthUiState(
    val isLoading: Boolean = false,
    val error: String? = null,
    /** La sesión expiró; el usuario debe volver a iniciar sesión. */
    val sessionExpired: Boolean = false,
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
    val notificationsUnreadCount: Int = 0,
    val notificationsItems: List<NotificationInboxItem> = emptyList(),
    val notificationsLoading: Boolean = false,
    val notificationsActionLoading: Boolean = false,
    val notificationsError: String? = null,
)
