/*
 * Connects the main screen to AuthViewModel. It reads the current user, the profile-refresh flag,
 * AuthUiState and a notification launch target from Compose State holders, and passes each value
 * to MainScreen as a plain argument. Each MainScreen callback becomes a call on the view model.
 * State flows one way into the screen, and user actions flow back through the lambdas. The one
 * callback not routed to AuthViewModel is onConsumeNotificationTarget, which comes straight from
 * the caller. StoreBillingLifecycle is composed before the screen, with its own refresh hook.
 */
package com.rentador.android.ui.navigation

import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import com.rentador.android.billing.StoreBillingLifecycle
import com.rentador.android.data.model.User
import com.rentador.android.ui.NotificationLaunchTarget
import com.rentador.android.ui.screens.MainScreen
import com.rentador.android.ui.viewmodels.AuthUiState
import com.rentador.android.ui.viewmodels.AuthViewModel

/**
 * The parameters are State objects rather than plain values, so the .value reads happen inside
 * this function, and this composable is the one that recomposes when any of them changes.
 */
@Composable
internal fun AppNavigationContent(
    authViewModel: AuthViewModel,
    currentUser: State<User?>,
    isProfileRefreshing: State<Boolean>,
    uiState: State<AuthUiState>,
    launchTarget: State<NotificationLaunchTarget?>,
    onConsumeNotificationTarget: () -> Unit
) {
    // The profile is reloaded whenever StoreBillingLifecycle calls onRefresh, using the same
    // refreshProfile call as the onRefreshProfile action passed below.
    StoreBillingLifecycle(
        onRefresh = { authViewModel.refreshProfile() }
    )
    // Reading currentUser.value here subscribes this composition to it. A null user is passed to
    // MainScreen as null, and this function does not branch on it.
    val user = currentUser.value
    val refreshing = isProfileRefreshing.value
    // Every value from here to notificationsError comes from uiState.value. A change to any one
    // AuthUiState field therefore recomposes this function and passes all of them to MainScreen
    // again.
    val passwordChangeLoading = uiState.value.passwordChangeLoading
    val passwordChangeError = uiState.value.passwordChangeError
    val passwordChangeSuccess = uiState.value.passwordChangeSuccess
    val billingConfig = uiState.value.billingConfig
    val billingSubscription = uiState.value.billingSubscription
    val billingTransactions = uiState.value.billingTransactions
    // Some names change on the way through: billingHistoryMore becomes billingHistoryHasMore, and
    // billingPendingUsdtConflict later becomes billingPendingUsdtInvoiceConflict. A rename on
    // either side must keep both ends matched.
    val billingHistoryHasMore = uiState.value.billingHistoryMore
    val billingHistoryLoading = uiState.value.billingHistoryLoading
    val billingHistoryError = uiState.value.billingHistoryError
    val billingSelectedPlan = uiState.value.billingSelectedPlan
    val billingLoading = uiState.value.billingLoading
    val billingActionLoading = uiState.value.billingActionLoading
    val billingProcessing = uiState.value.billingProcessing
    val billingError = uiState.value.billingError
    val billingInfo = uiState.value.billingInfo
    val billingCheckoutUrl = uiState.value.billingCheckoutUrl
    val billingPortalUrl = uiState.value.billingPortalUrl
    val billingUsdtInvoice = uiState.value.billingUsdtInvoice
    val billingPendingUsdtInvoiceConflict = uiState.value.billingPendingUsdtConflict
    val showUsdtInvoiceDialog = uiState.value.showUsdtInvoiceDialog
    val notificationsUnreadCount = uiState.value.notificationsUnreadCount
    val notificationsItems = uiState.value.notificationsItems
    val notificationsLoading = uiState.value.notificationsLoading
    val notificationsActionLoading = uiState.value.notificationsActionLoading
    val notificationsError = uiState.value.notificationsError
    // The launch target comes from its own State, not from AuthUiState. This function only
    // forwards it, and clearing it is left to the caller's onConsumeNotificationTarget, which is
    // passed on unchanged.
    val notificationLaunchTarget = launchTarget.value
    // The manual billing and notification refreshes both call with force = true. Load-more history
    // is passed as a method reference. Every other action is a lambda that forwards its arguments,
    // such as a planCode, transactionId or notificationId, unchanged to the matching AuthViewModel
    // method.
    MainScreen(
        currentUser = user,
        onLogout = { authViewModel.logout() },
        onRefreshProfile = { authViewModel.refreshProfile() },
        isProfileRefreshing = refreshing,
        onChangePassword = { currentPassword, newPassword ->
            authViewModel.changePassword(currentPassword, newPassword)
        },
        onClearPasswordChangeState = { authViewModel.clearPasswordChangeState() },
        isPasswordChangeLoading = passwordChangeLoading,
        passwordChangeError = passwordChangeError,
        passwordChangeSuccess = passwordChangeSuccess,
        billingConfig = billingConfig,
        billingSubscription = billingSubscription,
        billingTransactions = billingTransactions,
        billingHistoryHasMore = billingHistoryHasMore,
        billingHistoryLoading = billingHistoryLoading,
        billingHistoryError = billingHistoryError,
        onLoadMoreBillingHistory = authViewModel::loadMoreBillingHistory,
        billingSelectedPlan = billingSelectedPlan,
        billingLoading = billingLoading,
        billingActionLoading = billingActionLoading,
        billingProcessing = billingProcessing,
        billingError = billingError,
        billingInfo = billingInfo,
        billingCheckoutUrl = billingCheckoutUrl,
        billingPortalUrl = billingPortalUrl,
        billingUsdtInvoice = billingUsdtInvoice,
        billingPendingUsdtInvoiceConflict = billingPendingUsdtInvoiceConflict,
        showUsdtInvoiceDialog = showUsdtInvoiceDialog,
        notificationsUnreadCount = notificationsUnreadCount,
        notificationsItems = notificationsItems,
        notificationsLoading = notificationsLoading,
        notificationsActionLoading = notificationsActionLoading,
        notificationsError = notificationsError,
        onRefreshBilling = { authViewModel.refreshBilling(force = true) },
        onSelectPlan = { planCode -> authViewModel.selectBillingPlan(planCode) },
        onStartSubscriptionPaymentStripe = { authViewModel.startSubscriptionPaymentStripe() },
        onStartSubscriptionPaymentUsdt = { authViewModel.startSubscriptionPaymentUsdt() },
        onOpenUsdtInvoiceFromTransaction = { transactionId ->
            authViewModel.openUsdtInvoiceFromTransaction(transactionId)
        },
        onCancelPendingUsdtInvoiceConflict = { authViewModel.cancelPendingUsdtInvoiceConflict() },
        onOpenSubscriptionManagement = { authViewModel.openSubscriptionManagement() },
        onClearBillingState = { authViewModel.clearBillingState() },
        onConsumeBillingNavigation = { authViewModel.consumeBillingNavigation() },
        onDismissUsdtInvoiceDialog = { authViewModel.dismissUsdtInvoice() },
        onRefreshNotifications = { authViewModel.refreshNotifications(force = true) },
        onMarkNotificationRead = { notificationId -> authViewModel.markNotificationRead(notificationId) },
        onDismissNotification = { notificationId -> authViewModel.dismissNotification(notificationId) },
        onMarkAllNotificationsRead = { authViewModel.markAllNotificationsRead() },
        onClearNotificationsError = { authViewModel.clearNotificationsError() },
        notificationLaunchTarget = notificationLaunchTarget,
        onConsumeNotificationTarget = onConsumeNotificationTarget
    )
}
