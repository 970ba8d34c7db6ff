/*
 * Renders the area under the main scaffold, choosing one screen from flags and mutable states that
 * the caller passes in. MainScreenContent takes every value and callback through its constructor.
 * When invoked with the scaffold padding, it routes either to the forced password change form or
 * to a single tab screen. Navigation works by writing the shared MutableState objects for the
 * selected tab and the opened dealer profile; the next recomposition reads them back here.
 * Billing, notification and password values are only forwarded to the profile tab and are never
 * changed in this file.
 */
package com.rentador.android.ui.screens

import android.app.Activity
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.saveable.SaveableStateHolder
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import com.rentador.android.data.model.BillingConfigData
import com.rentador.android.data.model.BillingPlanInfo
import com.rentador.android.data.model.BillingSubscription
import com.rentador.android.data.model.BillingTransaction
import com.rentador.android.data.model.BillingUsdtInvoiceData
import com.rentador.android.data.model.BillingUsdtPendingConflictData
import com.rentador.android.data.model.NotificationInboxItem
import com.rentador.android.data.model.User
import com.rentador.android.ui.NotificationLaunchTarget
import com.rentador.android.ui.screens.admin.AdminScreen
import com.rentador.android.ui.screens.admin.AdminTab
import com.rentador.android.ui.screens.offers.DealerProfileScreen
import com.rentador.android.ui.screens.offers.OffersScreen
import com.rentador.android.ui.screens.search.SearchScreen
import com.rentador.android.ui.viewmodels.UiSettingsViewModel

/**
 * Корневое содержимое основного экрана:
 * выбирает между экраном принудительной смены пароля и содержимым выбранной вкладки.
 */
private class MainScreenContent(
    private val forcePasswordChangeRequired: Boolean,
    private val passwordChangeLoading: Boolean,
    private val passwordChangeError: String,
    private val passwordChangeSuccess: String,
    private val onChangePassword: (String, String) -> Unit,
    private val onClearPasswordChangeState: () -> Unit,
    private val onLogout: () -> Unit,
    private val accountInitials: String,
    private val selectedTab: MutableState<MainTab>,
    private val profileSavedState: SaveableStateHolder,
    private val currentUser: User?,
    private val canConnectWhatsApp: Boolean,
    private val canDisconnectWhatsApp: Boolean,
    private val availableTabs: List<MainTab>,
    private val openedDealerProfile: MutableState<DealerProfileNavState?>,
    private val isProfileRefreshing: Boolean,
    private val onRefreshProfile: () -> Unit,
    private val uiSettingsViewModel: UiSettingsViewModel,
    private val activity: Activity,
    private val billingConfig: BillingConfigData,
    private val billingSubscription: BillingSubscription,
    private val billingTransactions: List<BillingTransaction>,
    private val billingHistoryMore: Boolean,
    private val billingHistoryLoading: Boolean,
    private val billingHistoryError: String,
    private val billingSelectedPlan: BillingPlanInfo?,
    private val billingLoading: Boolean,
    private val billingActionLoading: Boolean,
    private val billingProcessing: Boolean,
    private val billingError: String,
    private val billingInfo: String,
    private val billingCheckoutUrl: String,
    private val billingPortalUrl: String,
    private val billingUsdtInvoice: BillingUsdtInvoiceData?,
    private val billingPendingUsdtConflict: BillingUsdtPendingConflictData?,
    private val showUsdtInvoiceDialog: Boolean,
    private val notificationsUnreadCount: Int,
    private val notificationItems: List<NotificationInboxItem>,
    private val notificationsLoading: Boolean,
    private val notificationsActionLoading: Boolean,
    private val notificationsError: String,
    private val onLoadMoreBillingHistory: () -> Unit,
    private val onRefreshBilling: () -> Unit,
    private val onRefreshNotifications: () -> Unit,
    private val onSelectBillingPlan: (String) -> Unit,
    private val onPaySubscriptionStripe: () -> Unit,
    private val onPaySubscriptionUsdt: () -> Unit,
    private val onOpenUsdtInvoiceFromTransaction: (String) -> Unit,
    private val onCancelPendingUsdtInvoiceConflict: () -> Unit,
    private val onOpenSubscriptionManagement: () -> Unit,
    private val onClearBillingState: () -> Unit,
    private val onConsumeBillingNavigation: () -> Unit,
    private val onDismissUsdtInvoice: () -> Unit,
    private val onDismissNotification: (String) -> Unit,
    private val onMarkAllNotificationsRead: () -> Unit,
    private val onMarkNotificationRead: (String) -> Unit,
    private val onClearNotificationsError: () -> Unit,
    private val appLanguage: State<String>,
    private val pendingInboxNavigationTarget: MutableState<NotificationLaunchTarget?>,
    private val requestedAdminTab: MutableState<AdminTab?>,
) {
    // As an operator, an instance is called like a composable function with the scaffold's
    // padding. All state arrives through the constructor.
    @Composable
    operator fun invoke(innerPadding: PaddingValues) {
        // Padding comes before fillMaxSize, so the content fills only the space left inside the
        // scaffold's insets, and every child is anchored at the top start.
        Box(
            modifier = Modifier
                .padding(innerPadding)
                .fillMaxSize(),
            contentAlignment = Alignment.TopStart,
        ) {
            // The forced password check wins over any tab selection, so nothing from the tabs is
            // composed while it is true. The only ways out are a successful password change or
            // onLogout.
            if (forcePasswordChangeRequired) {
                // This form shares passwordChangeLoading, the error and success strings, and
                // onChangePassword with the profile tab's password form, so both read and clear
                // the same state.
                ForcedPasswordChangeScreen(
                    isLoading = passwordChangeLoading,
                    errorMessage = passwordChangeError,
                    successMessage = passwordChangeSuccess,
                    onSubmit = onChangePassword,
                    onClearInfo = onClearPasswordChangeState,
                    onLogout = onLogout,
                )
            } else {
                // A selection that is not in availableTabs is shown as OFFERS, but selectedTab
                // itself is left unchanged. For example, with selectedTab = ADMIN and
                // availableTabs = [SEARCH, OFFERS, PROFILE], the offers screen appears while the
                // state still holds ADMIN. The ADMIN screen then shows again once ADMIN becomes
                // available.
                when (selectedTab.value.takeIf { it in availableTabs } ?: MainTab.OFFERS) {
                    // The analytics screen receives no state or callbacks from this class.
                    MainTab.ANALYTICS -> AnalyticsScreen()

                    // Choosing an offer in search switches to the OFFERS tab and opens the dealer
                    // profile in the same callback. The search screen never shows the dealer
                    // profile itself; the OFFERS branch does.
                    MainTab.SEARCH -> SearchScreen(
                        accountInitials = accountInitials,
                        onProfileClick = { selectedTab.value = MainTab.PROFILE },
                        onOfferClick = { offer ->
                            selectedTab.value = MainTab.OFFERS
                            openedDealerProfile.value = DealerProfileNavState.fromSearchOffer(offer)
                        },
                    )

                    // The OFFERS tab is a two-level view: the offer list when no dealer profile is
                    // open, and the dealer profile otherwise.
                    MainTab.OFFERS -> {
                        // Copying the state into a local val lets Kotlin smart-cast it to non-null
                        // below, which a MutableState.value read cannot get. The onBack lambda
                        // also captures this snapshot rather than rereading the state.
                        val currentDealerProfile = openedDealerProfile.value
                        // openedDealerProfile is not cleared when the user leaves OFFERS through
                        // the search or profile buttons. A profile opened earlier therefore
                        // reappears the next time this tab is shown.
                        if (currentDealerProfile == null) {
                            // Tapping an offer here only sets openedDealerProfile. The tab is
                            // already OFFERS, so the next recomposition takes the else branch and
                            // shows the dealer profile.
                            OffersScreen(
                                accountInitials = accountInitials,
                                onProfileClick = { selectedTab.value = MainTab.PROFILE },
                                onOfferClick = { offer ->
                                    openedDealerProfile.value = DealerProfileNavState.fromOffer(offer)
                                },
                            )
                        } else {
                            // Only the dealer name, JID and phone from the navigation state reach
                            // the screen; sourceTab is used solely by onBack.
                            DealerProfileScreen(
                                dealerName = currentDealerProfile.dealerName,
                                dealerJid = currentDealerProfile.dealerJid,
                                dealerPhone = currentDealerProfile.dealerPhone,
                                onBack = {
                                    selectedTab.value = currentDealerProfile.sourceTab
                                    openedDealerProfile.value = null
                                },
                                onProfileClick = {
                                    openedDealerProfile.value = null
                                    selectedTab.value = MainTab.PROFILE
                                },
                            )
                        }
                    }

                    // The profile tab is the only branch wrapped in the saveable state holder. Its
                    // rememberSaveable state is therefore kept while other tabs are shown and
                    // restored when the tab returns.
                    MainTab.PROFILE -> {
                        // Keying by user id gives each account its own saved profile state, so
                        // signing in as another user starts fresh rather than reusing the previous
                        // user's scroll or form state. When there is no user, the fixed key
                        // "profile" is used.
                        profileSavedState.SaveableStateProvider(key = currentUser?.id ?: "profile") {
                            // appLanguage and pendingInboxNavigationTarget are read as values
                            // here, so a change to either recomposes this block. The profile tab
                            // gets no way to write them back; pendingInboxNavigationTarget stays
                            // set until the caller changes it.
                            ProfileTabContent(
                                user = currentUser,
                            isRefreshing = isProfileRefreshing,
                            onRefreshProfile = onRefreshProfile,
                            onLogout = onLogout,
                            uiSettingsViewModel = uiSettingsViewModel,
                            activity = activity,
                            passwordChangeLoading = passwordChangeLoading,
                            passwordChangeError = passwordChangeError,
                            passwordChangeSuccess = passwordChangeSuccess,
                                onChangePassword = onChangePassword,
                                onClearPasswordChangeState = onClearPasswordChangeState,
                                billingConfig = billingConfig,
                                billingSubscription = billingSubscription,
                                billingTransactions = billingTransactions,
                                billingHistoryMore = billingHistoryMore,
                                billingHistoryLoading = billingHistoryLoading,
                                billingHistoryError = billingHistoryError,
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
                                onOpenUsdtInvoiceFromTransaction = onOpenUsdtInvoiceFromTransaction,
                                onCancelPendingUsdtInvoiceConflict = onCancelPendingUsdtInvoiceConflict,
                                onOpenSubscriptionManagement = onOpenSubscriptionManagement,
                                onClearBillingState = onClearBillingState,
                                onConsumeBillingNavigation = onConsumeBillingNavigation,
                                onDismissUsdtInvoice = onDismissUsdtInvoice,
                                onDismissNotification = onDismissNotification,
                                onMarkAllNotificationsRead = onMarkAllNotificationsRead,
                                onMarkNotificationRead = onMarkNotificationRead,
                                onClearNotificationsError = onClearNotificationsError,
                                appLanguage = appLanguage.value,
                                pendingInboxTarget = pendingInboxNavigationTarget.value,
                            )
                        }
                    }

                    // requestedAdminTab is passed as its current value and is not reset here, so
                    // the same requested tab is handed to AdminScreen on every recomposition until
                    // the caller clears it.
                    MainTab.ADMIN -> AdminScreen(
                        user = currentUser,
                        canConnectWhatsApp = canConnectWhatsApp,
                        canDisconnectWhatsApp = canDisconnectWhatsApp,
                        requestedTab = requestedAdminTab.value,
                    )
                }
            }
        }
    }
}
