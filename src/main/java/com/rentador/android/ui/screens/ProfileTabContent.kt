package com.rentador.android.ui.screens

import android.app.Activity
import androidx.compose.runtime.Composable
import com.rentador.android.data.model.BillingConfigData
import com.rentador.android.data.model.BillingPlanInfo
import com.rentador.android.data.model.BillingSubscription
import com.rentador.android.data.model.BillingTransaction
import com.rentador.android.data.model.BillingUsdtInvoiceData
import com.rentador.android.data.model.BillingUsdtPendingConflictData
import com.rentador.android.data.model.NotificationInboxItem
import com.rentador.android.data.model.User
import com.rentador.android.ui.NotificationLaunchTarget
import com.rentador.android.ui.screens.profile.ProfileScreen
import com.rentador.android.ui.viewmodels.UiSettingsViewModel

/**
 * The Profile tab: ProfileScreen with the account, password, billing and notification state passed
 * through. A language change is stored and the activity recreated so resources reload; opening an
 * inbox entry marks it read. pendingInboxTarget is the inbox target the main screen is routing.
 */
@Composable
internal fun ProfileTabContent(
    user: User?,
    isRefreshing: Boolean,
    onRefreshProfile: () -> Unit,
    onLogout: () -> Unit,
    uiSettingsViewModel: UiSettingsViewModel,
    activity: Activity?,
    passwordChangeLoading: Boolean,
    passwordChangeError: String?,
    passwordChangeSuccess: String?,
    onChangePassword: (String, String) -> Unit,
    onClearPasswordChangeState: () -> Unit,
    billingConfig: BillingConfigData?,
    billingSubscription: BillingSubscription?,
    billingTransactions: List<BillingTransaction>,
    billingHistoryMore: Boolean,
    billingHistoryLoading: Boolean,
    billingHistoryError: String?,
    billingSelectedPlan: BillingPlanInfo?,
    billingLoading: Boolean,
    billingActionLoading: Boolean,
    billingProcessing: Boolean,
    billingError: String?,
    billingInfo: String?,
    billingCheckoutUrl: String?,
    billingPortalUrl: String?,
    billingUsdtInvoice: BillingUsdtInvoiceData?,
    billingPendingUsdtConflict: BillingUsdtPendingConflictData?,
    showUsdtInvoiceDialog: Boolean,
    notificationsUnreadCount: Int,
    notificationItems: List<NotificationInboxItem>,
    notificationsLoading: Boolean,
    notificationsActionLoading: Boolean,
    notificationsError: String?,
    onLoadMoreBillingHistory: () -> Unit,
    onRefreshBilling: () -> Unit,
    onRefreshNotifications: () -> Unit,
    onSelectBillingPlan: (String) -> Unit,
    onPaySubscriptionStripe: () -> Unit,
    onPaySubscriptionUsdt: () -> Unit,
    onOpenUsdtInvoiceFromTransaction: (String) -> Unit,
    onCancelPendingUsdtInvoiceConflict: () -> Unit,
    onOpenSubscriptionManagement: () -> Unit,
    onClearBillingState: () -> Unit,
    onConsumeBillingNavigation: () -> Unit,
    onDismissUsdtInvoice: () -> Unit,
    onDismissNotification: (String) -> Unit,
    onMarkAllNotificationsRead: () -> Unit,
    onMarkNotificationRead: (String) -> Unit,
    onClearNotificationsError: () -> Unit,
    appLanguage: String,
    pendingInboxTarget: NotificationLaunchTarget?,
) {
    ProfileScreen(
        user = user,
        isRefreshing = isRefreshing,
        onRefreshProfile = onRefreshProfile,
        onLogout = onLogout,
        appLanguage = appLanguage,
        onAppLanguageChange = { language ->
            uiSettingsViewModel.setAppLanguage(language)
            activity?.recreate()
        },
        onChangePassword = onChangePassword,
        onClearPasswordChangeState = onClearPasswordChangeState,
        isChangePasswordLoading = passwordChangeLoading,
        passwordChangeError = passwordChangeError,
        passwordChangeSuccess = passwordChangeSuccess,
        billingConfig = billingConfig,
        billingSubscription = billingSubscription,
        billingTransactions = billingTransactions,
        billingTransactionsMore = billingHistoryMore,
        billingTransactionsLoading = billingHistoryLoading,
        billingTransactionsError = billingHistoryError,
        billingSelectedPlan = billingSelectedPlan,
        billingLoading = billingLoading,
        billingActionLoading = billingActionLoading,
        billingProcessing = billingProcessing,
        billingError = billingError,
        billingInfo = billingInfo,
        billingCheckoutUrl = billingCheckoutUrl,
        billingPortalUrl = billingPortalUrl,
        billingUsdtInvoice = billingUsdtInvoice,
        billingPendingUsdtConflict = billingPendingUsdtConflict,
        showUsdtInvoiceDialog = showUsdtInvoiceDialog,
        notificationsUnreadCount = notificationsUnreadCount,
        notificationItems = notificationItems,
        notificationsLoading = notificationsLoading,
        notificationsActionLoading = notificationsActionLoading,
        notificationsError = notificationsError,
        onLoadMoreBillingHistory = onLoadMoreBillingHistory,
        onRefreshBilling = onRefreshBilling,
        onRefreshNotifications = onRefreshNotifications,
        onSelectBillingPlan = onSelectBillingPlan,
        onPaySubscriptionStripe = onPaySubscriptionStripe,
        onPaySubscriptionUsdt = onPaySubscriptionUsdt,
        onOpenUsdtInvoice = onOpenUsdtInvoiceFromTransaction,
        onCancelPendingUsdtInvoice = onCancelPendingUsdtInvoiceConflict,
        onOpenSubscriptionManagement = onOpenSubscriptionManagement,
        onClearBillingState = onClearBillingState,
        onConsumeBillingNavigation = onConsumeBillingNavigation,
        onDismissUsdtInvoice = onDismissUsdtInvoice,
        onDismissNotification = onDismissNotification,
        onMarkAllNotificationsRead = onMarkAllNotificationsRead,
        onOpenNotificationTarget = { notification -> onMarkNotificationRead(notification.id) },
        onClearNotificationsError = onClearNotificationsError,
    )
}
