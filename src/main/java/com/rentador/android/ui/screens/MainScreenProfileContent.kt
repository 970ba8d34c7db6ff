/*
 * Builds the profile tab's content as a composable lambda that hands user, password, billing and
 * notification state to ProfileScreen, mostly unchanged or under new parameter names. Two
 * callbacks are made here instead of passed through. The language callback stores the choice and
 * recreates the activity. The notification callback marks the item read and then writes a launch
 * target into the shared pendingInboxNavigationTargetState for other code to act on. The caller
 * must invoke the returned lambda from a composable scope, since it reads state and uses remember.
 */
package com.rentador.android.ui.screens

import android.app.Activity

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember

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
 * Returns a composable lambda and draws nothing itself. Every parameter is captured, so the lambda
 * shows the values from the call that built it, except appLanguageState, which is read each time
 * the lambda runs.
 */
@Composable
private fun mainScreenProfileContent(
    user: User,
    isProfileRefreshing: Boolean,
    onRefreshProfile: () -> Unit,
    onLogout: () -> Unit,
    uiSettingsViewModel: UiSettingsViewModel,
    activity: Activity?,
    onChangePassword: (String, String) -> Unit,
    onClearPasswordChangeState: () -> Unit,
    passwordChangeLoading: Boolean,
    passwordChangeError: String?,
    passwordChangeSuccess: String?,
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
    appLanguageState: State<String>,
    pendingInboxNavigationTargetState: MutableState<NotificationLaunchTarget?>
): @Composable () -> Unit {
    return {
        // Reading through the delegate inside the lambda subscribes this scope to
        // appLanguageState. A language change then recomposes the profile content without the
        // caller having to rebuild the lambda.
        val appLanguage by appLanguageState
        // Stores the new language and recreates the activity to apply it.
        val handleLanguageChange = remember(uiSettingsViewModel, activity) {
            { nextLanguage: String ->
                uiSettingsViewModel.setAppLanguage(nextLanguage)
                // When activity is null, the language is still stored through the view model, but
                // nothing is recreated.
                activity?.recreate()
                // Without this explicit Unit, the lambda would return the Unit? of the safe call,
                // and its type would no longer match a (String) -> Unit callback.
                Unit
            }
        }
        // Keyed on onMarkNotificationRead, so a new lambda is made only when that callback
        // changes. The state holder is captured from the composition that first created the
        // lambda.
        val openNotificationTarget = remember(onMarkNotificationRead) {
            { notification: NotificationInboxItem ->
                onMarkNotificationRead(notification.id)
                // The read mark is sent first, then the target is stored. For example, tapping
                // item "n1" calls onMarkNotificationRead("n1") and sets the state to a target with
                // notificationId "n1" plus that item's eventType and deepLink. A second tap
                // overwrites any target that has not been handled yet.
                pendingInboxNavigationTargetState.value = NotificationLaunchTarget(
                    notificationId = notification.id,
                    eventType = notification.eventType,
                    deepLink = notification.deepLink
                )
            }
        }
        // Several names change on the way through: billingHistoryMore, Loading and Error become
        // billingTransactionsMore, Loading and Error. onOpenUsdtInvoiceFromTransaction becomes
        // onOpenUsdtInvoice, onCancelPendingUsdtInvoiceConflict becomes
        // onCancelPendingUsdtInvoice, and passwordChangeLoading becomes isChangePasswordLoading.
        ProfileScreen(
            user = user,
            isRefreshing = isProfileRefreshing,
            onRefreshProfile = onRefreshProfile,
            onLogout = onLogout,
            appLanguage = appLanguage,
            onAppLanguageChange = handleLanguageChange,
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
            onOpenNotificationTarget = openNotificationTarget,
            onClearNotificationsError = onClearNotificationsError
        )
    }
}
