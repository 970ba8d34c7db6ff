/*
 * Builds the signed-in shell: a bottom-bar tab layout over offers, search, profile and, for staff
 * only, analytics and admin screens, plus a forced password-change form that replaces the whole
 * shell while the user must change their password. MainScreen owns only navigation state: the
 * selected tab, an opened dealer profile, a requested admin sub-tab and a queued inbox target. All
 * profile, billing and notification data comes in from the caller and is passed mostly unchanged
 * to ProfileScreen. Notifications opened at launch or from the inbox both go through
 * openNotificationTarget, which maps an event type or deep link onto that navigation state.
 * buildAccountInitials supplies the short label shown on the account buttons of the feed screens
 * and the profile.
 */
package com.rentador.android.ui.screens

import android.app.Activity
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.imePadding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material3.NavigationBar
import androidx.compose.material3.NavigationBarItem
import androidx.compose.material3.NavigationBarItemDefaults
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.setValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.saveable.rememberSaveableStateHolder
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.text.input.VisualTransformation
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.rentador.android.R
import com.rentador.android.data.model.BillingConfigData
import com.rentador.android.data.model.BillingPlanInfo
import com.rentador.android.data.model.BillingSubscription
import com.rentador.android.data.model.BillingTransaction
import com.rentador.android.data.model.BillingUsdtInvoiceData
import com.rentador.android.data.model.BillingUsdtPendingConflictData
import com.rentador.android.data.model.NotificationInboxItem
import com.rentador.android.data.model.Permission
import com.rentador.android.data.model.User
import com.rentador.android.data.model.UserRole
import com.rentador.android.ui.NotificationLaunchTarget
import com.rentador.android.ui.screens.admin.AdminScreen
import com.rentador.android.ui.screens.admin.AdminTab
import com.rentador.android.ui.screens.offers.OffersScreen
import com.rentador.android.ui.screens.profile.ProfileScreen
import com.rentador.android.ui.screens.search.SearchScreen
import com.rentador.android.ui.viewmodels.UiSettingsViewModel
import java.util.Locale

/**
 * Every data value arrives as a parameter and every action leaves through a callback. The screen
 * itself keeps only navigation state. Because the action parameters default to empty lambdas, an
 * action the caller does not wire up does nothing.
 */
@Composable
fun MainScreen(
    currentUser: User?,
    onLogout: () -> Unit,
    onRefreshProfile: () -> Unit = {},
    isProfileRefreshing: Boolean = false,
    onChangePassword: (currentPassword: String, newPassword: String) -> Unit,
    onClearPasswordChangeState: () -> Unit,
    isPasswordChangeLoading: Boolean = false,
    passwordChangeError: String? = null,
    passwordChangeSuccess: String? = null,
    billingConfig: BillingConfigData? = null,
    billingSubscription: BillingSubscription? = null,
    billingTransactions: List<BillingTransaction> = emptyList(),
    billingHistoryHasMore: Boolean = false,
    billingHistoryLoading: Boolean = false,
    billingHistoryError: String? = null,
    onLoadMoreBillingHistory: () -> Unit = {},
    billingSelectedPlan: BillingPlanInfo? = null,
    billingLoading: Boolean = false,
    billingActionLoading: Boolean = false,
    billingProcessing: Boolean = false,
    billingError: String? = null,
    billingInfo: String? = null,
    billingCheckoutUrl: String? = null,
    billingPortalUrl: String? = null,
    billingUsdtInvoice: BillingUsdtInvoiceData? = null,
    billingPendingUsdtInvoiceConflict: BillingUsdtPendingConflictData? = null,
    showUsdtInvoiceDialog: Boolean = false,
    notificationsUnreadCount: Int = 0,
    notificationsItems: List<NotificationInboxItem> = emptyList(),
    notificationsLoading: Boolean = false,
    notificationsActionLoading: Boolean = false,
    notificationsError: String? = null,
    onRefreshBilling: () -> Unit = {},
    onSelectPlan: (String) -> Unit = {},
    onStartSubscriptionPaymentStripe: () -> Unit = {},
    onStartSubscriptionPaymentUsdt: () -> Unit = {},
    onOpenUsdtInvoiceFromTransaction: (String) -> Unit = {},
    onCancelPendingUsdtInvoiceConflict: () -> Unit = {},
    onOpenSubscriptionManagement: () -> Unit = {},
    onClearBillingState: () -> Unit = {},
    onConsumeBillingNavigation: () -> Unit = {},
    onDismissUsdtInvoiceDialog: () -> Unit = {},
    onRefreshNotifications: () -> Unit = {},
    onOpenNotification: (String) -> Unit = {},
    onMarkNotificationRead: (String) -> Unit = {},
    onDismissNotification: (String) -> Unit = {},
    onMarkAllNotificationsRead: () -> Unit = {},
    onClearNotificationsError: () -> Unit = {},
    notificationLaunchTarget: NotificationLaunchTarget? = null,
    onConsumeNotificationTarget: () -> Unit = {},
) {
    // The language setting comes from a Hilt-provided view model rather than from parameters. It
    // is collected as lifecycle-aware state so the profile screen can show the current choice and
    // change it.
    val uiSettingsViewModel: UiSettingsViewModel = hiltViewModel()
    val appLanguage by uiSettingsViewModel.appLanguage.collectAsStateWithLifecycle()
    val context = LocalContext.current
    // Because of the as? cast, activity is null when the composition's context is not itself an
    // Activity; a language change then only saves the setting without recreating anything.
    val activity = context as? Activity
    // A null user counts as not forced, so the normal tabs show while no user is loaded.
    val forcePasswordChange = currentUser?.forcePasswordChange == true
    // Staff means the ADMIN or MODERATOR role; a null user or any other role gets only the three
    // base tabs.
    val canUseStaffTools = currentUser?.role == UserRole.ADMIN || currentUser?.role == UserRole.MODERATOR
    // A null user or a null permissions list yields false here, the same as a missing permission.
    val canUseWhatsApp = currentUser?.permissions?.contains(Permission.WHATSAPP_CONNECT) == true
    val canDisconnectWhatsApp = currentUser?.permissions?.contains(Permission.WHATSAPP_DISCONNECT) == true
    // Keyed only on canUseStaffTools, so the list is rebuilt when the user moves between staff and
    // non-staff. The list order is the bar order; for example, a moderator sees OFFERS, SEARCH,
    // PROFILE, ANALYTICS, ADMIN.
    val availableTabs = remember(canUseStaffTools) {
        listOf(MainTab.OFFERS, MainTab.SEARCH, MainTab.PROFILE).let { baseTabs ->
            if (canUseStaffTools) {
                baseTabs + listOf(MainTab.ANALYTICS, MainTab.ADMIN)
            } else {
                baseTabs
            }
        }
    }
    val configuration = LocalConfiguration.current
    // Widths below 390 dp use 11 sp for both labels and icon text; for example, a 360 dp screen is
    // compact and a 411 dp screen is not.
    val compactBottomNav = configuration.screenWidthDp < 390
    // The tab survives configuration changes and activity recreation, including the recreate
    // triggered by a language change below.
    var selectedTab by rememberSaveable { mutableStateOf(MainTab.OFFERS) }
    // Created here, outside the per-tab when, so the holder outlives the Profile tab leaving
    // composition; it is handed to ProfileScreen for its saveable state.
    val profileSaveableStateHolder = rememberSaveableStateHolder()
    // Recomputed only when the currentUser value changes by equality, not on every recomposition.
    val initials = remember(currentUser) { buildAccountInitials(currentUser) }
    // Unlike the tab, this uses plain remember, so an opened dealer profile is lost on activity
    // recreation while the selected tab is kept.
    var openedDealerProfile by remember { mutableStateOf<DealerProfileNavState?>(null) }
    // Cleared when AdminScreen reports the selection consumed, when another tab is tapped, or when
    // a route resets it, so a sub-tab request is applied once.
    var requestedAdminTab by rememberSaveable { mutableStateOf<AdminTab?>(null) }
    // Set by inbox taps and drained by the LaunchedEffect keyed on it below, which routes the
    // target and then sets it back to null.
    var pendingInboxNavigationTarget by remember { mutableStateOf<NotificationLaunchTarget?>(null) }

    // Routes a notification to its tab: known event types first, then the deep link.
    fun openNotificationTarget(eventType: String?, deepLink: String?) {
        // Trimmed and lowercased with Locale.US so matching does not depend on the device locale's
        // case rules. A null event type becomes empty and falls through to deep-link matching.
        val normalizedEventType = eventType?.trim()?.lowercase(Locale.US).orEmpty()
        // A matched event type returns early, so its deep link is ignored. Staff land on the
        // matching admin sub-tab; everyone else lands on Profile.
        when (normalizedEventType) {
            "dealer.access_lead.submitted" -> {
                // requestedAdminTab is set before the tab switch, so AdminScreen already has it as
                // initialSelection when it first composes.
                if (canUseStaffTools) {
                    requestedAdminTab = AdminTab.LEADS
                    selectedTab = MainTab.ADMIN
                } else {
                    selectedTab = MainTab.PROFILE
                }
                return
            }

            "dealer.subscription.became_active" -> {
                if (canUseStaffTools) {
                    requestedAdminTab = AdminTab.BILLING
                    selectedTab = MainTab.ADMIN
                } else {
                    selectedTab = MainTab.PROFILE
                }
                return
            }

            "dealer.registration.pending_review",
            "dealer.verification.approved",
            "dealer.verification.rejected" -> {
                if (canUseStaffTools) {
                    requestedAdminTab = AdminTab.DEALERS
                    selectedTab = MainTab.ADMIN
                } else {
                    selectedTab = MainTab.PROFILE
                }
                return
            }

            "dealer.subscription.expiry_reminder" -> {
                // The expiry reminder goes to Profile for every role and also clears any opened
                // dealer profile, so the user's own profile shows instead of a dealer's.
                selectedTab = MainTab.PROFILE
                openedDealerProfile = null
                requestedAdminTab = null
                return
            }
        }

        // Deep-link matching is by substring on the trimmed, lowercased link, tested top to
        // bottom, and the first match wins. For example, "/requests?tab=billing" sends staff to
        // the admin Billing sub-tab; for a dealer the billing branch is skipped and "/requests"
        // sends them to Search.
        val normalizedLink = deepLink?.trim().orEmpty().lowercase(Locale.US)
        when {
            // The three admin branches also require staff rights; without them a link such as
            // "tab=leads" falls through to the later checks and usually ends on Profile.
            normalizedLink.contains("tab=billing") && canUseStaffTools -> {
                requestedAdminTab = AdminTab.BILLING
                selectedTab = MainTab.ADMIN
            }
            normalizedLink.contains("tab=leads") && canUseStaffTools -> {
                requestedAdminTab = AdminTab.LEADS
                selectedTab = MainTab.ADMIN
            }
            normalizedLink.contains("tab=dealers") && canUseStaffTools -> {
                requestedAdminTab = AdminTab.DEALERS
                selectedTab = MainTab.ADMIN
            }
            // Requests and search links both open the Search tab, clearing dealer-profile and
            // admin requests so no earlier selection carries over.
            normalizedLink.contains("/requests") || normalizedLink.contains("tab=requests") || normalizedLink.contains("/search") -> {
                selectedTab = MainTab.SEARCH
                openedDealerProfile = null
                requestedAdminTab = null
            }
            normalizedLink.contains("/offers") || normalizedLink.contains("tab=offers") -> {
                selectedTab = MainTab.OFFERS
                openedDealerProfile = null
                requestedAdminTab = null
            }
            else -> {
                selectedTab = MainTab.PROFILE
                openedDealerProfile = null
                requestedAdminTab = null
            }
        }
    }

    // Keyed on both the target and the user id, so a target delivered before sign-in waits and
    // runs once a user appears. The notification is marked read only when its trimmed id is
    // non-empty. The effect then routes the target and asks the caller to consume it.
    LaunchedEffect(notificationLaunchTarget, currentUser?.id) {
        val target = notificationLaunchTarget ?: return@LaunchedEffect
        // Returning here without consuming leaves the target pending; the effect runs again when
        // currentUser?.id changes.
        if (currentUser == null) return@LaunchedEffect
        target.notificationId?.trim()?.takeIf { it.isNotEmpty() }?.let(onMarkNotificationRead)
        openNotificationTarget(
            eventType = target.eventType,
            deepLink = target.deepLink,
        )
        // Consumed after routing; the effect depends on the caller clearing
        // notificationLaunchTarget, otherwise a later user-id change would route the same target
        // again.
        onConsumeNotificationTarget()
    }

    // Inbox taps are routed from this effect instead of inside the click handler. Setting the
    // state back to null after routing changes the key again on the next tap, so repeating a tap
    // routes again.
    LaunchedEffect(pendingInboxNavigationTarget) {
        val target = pendingInboxNavigationTarget ?: return@LaunchedEffect
        openNotificationTarget(
            eventType = target.eventType,
            deepLink = target.deepLink,
        )
        pendingInboxNavigationTarget = null
    }

    // Keeps the selection valid. If the selected tab is no longer in availableTabs, the selection
    // falls back to Offers and clears the other navigation state. For example, a moderator on
    // ADMIN who loses the role gets a three-tab list, ADMIN is no longer contained, and OFFERS is
    // selected.
    LaunchedEffect(availableTabs, selectedTab) {
        if (!availableTabs.contains(selectedTab)) {
            selectedTab = MainTab.OFFERS
            openedDealerProfile = null
            requestedAdminTab = null
        }
    }

    // With contentWindowInsets set to WindowInsets(0), innerPadding covers only what the bottom
    // bar takes and no system-bar insets.
    Scaffold(
        bottomBar = {
            if (!forcePasswordChange) {
                val tabLabelSize = if (compactBottomNav) 11.sp else 13.sp
                NavigationBar(
                    containerColor = MobileUi.panel,
                    contentColor = MobileUi.lilacStrong,
                    tonalElevation = 0.dp
                ) {
                    availableTabs.forEach { tab ->
                        val selected = tab == selectedTab
                        // Leaving Admin drops any pending sub-tab request, and leaving Profile
                        // closes an opened dealer profile, so returning to those tabs starts from
                        // their default content.
                        NavigationBarItem(
                            selected = selected,
                            onClick = {
                                selectedTab = tab
                                if (tab != MainTab.ADMIN) {
                                    requestedAdminTab = null
                                }
                                if (tab != MainTab.PROFILE) {
                                    openedDealerProfile = null
                                }
                            },
                            colors = NavigationBarItemDefaults.colors(
                                selectedIconColor = MobileUi.lilacStrong,
                                selectedTextColor = MobileUi.lilacStrong,
                                indicatorColor = MobileUi.cardSoft,
                                unselectedIconColor = MobileUi.textFaint,
                                unselectedTextColor = MobileUi.textFaint,
                            ),
                            icon = {
                                val iconText = when (tab) {
                                    MainTab.OFFERS -> ">_"
                                    MainTab.SEARCH -> "?"
                                    // The Profile icon carries the unread count, for example "@3"
                                    // for three unread notifications. A selected tab is bracketed,
                                    // giving "[@3]".
                                    MainTab.PROFILE -> if (notificationsUnreadCount > 0) "@$notificationsUnreadCount" else "@"
                                    MainTab.ANALYTICS -> "#"
                                    MainTab.ADMIN -> "!"
                                }
                                Text(
                                    text = if (selected) "[$iconText]" else iconText,
                                    fontSize = if (compactBottomNav) 11.sp else 12.sp,
                                    fontWeight = if (selected) FontWeight.Bold else FontWeight.Medium
                                )
                            },
                            label = {
                                Text(
                                    text = when (tab) {
                                        // Labels come from string resources, so they follow the
                                        // app language. maxLines = 1 with softWrap = false keeps
                                        // each label on one line.
                                        MainTab.OFFERS -> stringResource(R.string.main_offers)
                                        MainTab.SEARCH -> stringResource(R.string.main_search)
                                        MainTab.PROFILE -> stringResource(R.string.main_profile)
                                        MainTab.ANALYTICS -> stringResource(R.string.main_analytics)
                                        MainTab.ADMIN -> stringResource(R.string.main_admin)
                                    },
                                    maxLines = 1,
                                    softWrap = false,
                                    fontSize = tabLabelSize,
                                    fontWeight = if (selected) FontWeight.Bold else FontWeight.Medium
                                )
                            }
                        )
                    }
                }
            }
        },
        contentWindowInsets = WindowInsets(0),
    ) { innerPadding ->
        if (forcePasswordChange) {
            // While forced, this form replaces all tab content and receives no innerPadding, since
            // no bottom bar is shown.
            ForcedPasswordChangeScreen(
                isLoading = isPasswordChangeLoading,
                errorMessage = passwordChangeError,
                successMessage = passwordChangeSuccess,
                onSubmit = onChangePassword,
                onClearInfo = onClearPasswordChangeState,
                onLogout = onLogout,
            )
        } else {
            // Only the selected tab's screen is composed. Switching tabs drops the previous
            // screen's plain remembered state; Profile additionally gets
            // profileSaveableStateHolder.
            Box(modifier = Modifier.fillMaxSize()) {
                when (selectedTab) {
                    // A feed row opens its dealer's profile, which DealerProfileHost shows in the
                    // Profile tab; the account button opens the user's own profile.
                    MainTab.OFFERS -> OffersScreen(
                        accountInitials = initials,
                        onProfileClick = {
                            openedDealerProfile = null
                            selectedTab = MainTab.PROFILE
                        },
                        onOfferClick = { offer ->
                            openedDealerProfile = DealerProfileNavState.fromOffer(offer)
                            selectedTab = MainTab.PROFILE
                        },
                        contentPadding = innerPadding,
                    )

                    // Search follows the same pattern as Offers but builds the dealer navigation
                    // state from a search result.
                    MainTab.SEARCH -> SearchScreen(
                        accountInitials = initials,
                        onProfileClick = {
                            openedDealerProfile = null
                            selectedTab = MainTab.PROFILE
                        },
                        onOfferClick = { offer ->
                            openedDealerProfile = DealerProfileNavState.fromSearchOffer(offer)
                            selectedTab = MainTab.PROFILE
                        },
                        contentPadding = innerPadding,
                        modifier = Modifier.fillMaxSize(),
                    )

                    // DealerProfileHost receives openedDealerProfile and changes or clears it
                    // through the callback. The trailing lambda supplies the user's own
                    // ProfileScreen.
                    MainTab.PROFILE -> DealerProfileHost(
                        openedDealerProfile = openedDealerProfile,
                        onOpenedDealerProfileChange = { openedDealerProfile = it },
                        modifier = Modifier.fillMaxSize(),
                    ) {
                        ProfileScreen(
                            user = currentUser,
                            initials = initials,
                            contentPadding = innerPadding,
                            isRefreshing = isProfileRefreshing,
                            onRefreshProfile = onRefreshProfile,
                            appLanguage = appLanguage,
                            onAppLanguageChange = { language ->
                                uiSettingsViewModel.setAppLanguage(language)
                                activity?.recreate()
                            },
                            onChangePassword = onChangePassword,
                            isChangePasswordLoading = isPasswordChangeLoading,
                            passwordChangeError = passwordChangeError,
                            passwordChangeSuccess = passwordChangeSuccess,
                            billingConfig = billingConfig,
                            billingSubscription = billingSubscription,
                            billingTransactions = billingTransactions,
                            billingTransactionsMore = billingHistoryHasMore,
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
                            billingPendingUsdtConflict = billingPendingUsdtInvoiceConflict,
                            showUsdtInvoiceDialog = showUsdtInvoiceDialog,
                            onClearPasswordChangeState = onClearPasswordChangeState,
                            notificationsUnreadCount = notificationsUnreadCount,
                            notificationItems = notificationsItems,
                            notificationsLoading = notificationsLoading,
                            notificationsActionLoading = notificationsActionLoading,
                            notificationsError = notificationsError,
                            onMarkAllNotificationsRead = onMarkAllNotificationsRead,
                            onOpenNotificationTarget = { notification ->
                                val notificationId = notification.id.trim().ifEmpty { null }
                                notificationId?.let(onMarkNotificationRead)
                                pendingInboxNavigationTarget = NotificationLaunchTarget(
                                    notificationId = notificationId,
                                    eventType = notification.eventType.trim().ifEmpty { null },
                                    deepLink = notification.deepLink?.trim()?.ifEmpty { null },
                                )
                                onOpenNotification(notification.id)
                            },
                            onDismissNotification = onDismissNotification,
                            onRefreshBilling = onRefreshBilling,
                            onRefreshNotifications = onRefreshNotifications,
                            onLoadMoreBillingHistory = onLoadMoreBillingHistory,
                            onSelectBillingPlan = onSelectPlan,
                            onPaySubscriptionStripe = onStartSubscriptionPaymentStripe,
                            onPaySubscriptionUsdt = onStartSubscriptionPaymentUsdt,
                            onOpenUsdtInvoice = onOpenUsdtInvoiceFromTransaction,
                            onCancelPendingUsdtInvoice = onCancelPendingUsdtInvoiceConflict,
                            onOpenSubscriptionManagement = onOpenSubscriptionManagement,
                            onClearBillingState = onClearBillingState,
                            onConsumeBillingNavigation = onConsumeBillingNavigation,
                            onDismissUsdtInvoice = onDismissUsdtInvoiceDialog,
                            onClearNotificationsError = onClearNotificationsError,
                            saveableStateHolder = profileSaveableStateHolder,
                            onLogout = onLogout,
                        )
                    }

                    MainTab.ANALYTICS -> {
                        // Covers the frame in which ANALYTICS is selected but not available:
                        // nothing is drawn, and this effect or the top-level guard switches to
                        // Offers.
                        if (MainTab.ANALYTICS in availableTabs) {
                            AnalyticsScreen(
                                user = currentUser,
                                contentPadding = innerPadding,
                                modifier = Modifier.fillMaxSize(),
                            )
                        } else {
                            LaunchedEffect(availableTabs, selectedTab) {
                                selectedTab = MainTab.OFFERS
                            }
                        }
                    }

                    MainTab.ADMIN -> {
                        // Same guard as Analytics: the admin screen is composed only for staff,
                        // otherwise an effect resets the tab to Offers.
                        if (MainTab.ADMIN in availableTabs) {
                            AdminScreen(
                                user = currentUser,
                                canConnectWhatsApp = canUseWhatsApp,
                                canDisconnectWhatsApp = canDisconnectWhatsApp,
                                contentPadding = innerPadding,
                                initialSelection = requestedAdminTab,
                                onInitialSelectionConsumed = { requestedAdminTab = null },
                                onOpenDealerProfile = { dealerProfile ->
                                    openedDealerProfile = dealerProfile
                                    selectedTab = MainTab.PROFILE
                                },
                                modifier = Modifier.fillMaxSize(),
                            )
                        } else {
                            LaunchedEffect(availableTabs, selectedTab) {
                                selectedTab = MainTab.OFFERS
                            }
                        }
                    }
                }
            }
        }
    }
}

/**
 * Checks the three fields locally and calls onSubmit only when they pass. The result comes back
 * through isLoading, errorMessage and successMessage, and the form stays up until the caller's
 * user no longer has forcePasswordChange set.
 */
@Composable
internal fun ForcedPasswordChangeScreen(
    isLoading: Boolean,
    errorMessage: String?,
    successMessage: String?,
    onSubmit: (currentPassword: String, newPassword: String) -> Unit,
    onClearInfo: () -> Unit,
    onLogout: () -> Unit,
) {
    val context = LocalContext.current
    // Field contents and visibility toggles use rememberSaveable, so typed values survive rotation
    // and activity recreation.
    var currentPassword by rememberSaveable { mutableStateOf("") }
    var newPassword by rememberSaveable { mutableStateOf("") }
    var confirmPassword by rememberSaveable { mutableStateOf("") }
    var showCurrentPassword by rememberSaveable { mutableStateOf(false) }
    var showNewPassword by rememberSaveable { mutableStateOf(false) }
    var showConfirmPassword by rememberSaveable { mutableStateOf(false) }
    // Kept apart from the caller's errorMessage, so a validation message and a server message can
    // both show.
    var localError by rememberSaveable { mutableStateOf<String?>(null) }

    // First clears the local message and the caller's info, so stale messages never sit beside a
    // new result. It then rejects any blank field, then a mismatch, and calls onSubmit only when
    // both checks pass. Blankness uses isBlank, so a value of only spaces counts as empty, but
    // non-blank values are sent untrimmed. For example, new "abc" with confirm "abd" shows the
    // mismatch message and sends nothing.
    fun submit() {
        localError = null
        onClearInfo()
        when {
            currentPassword.isBlank() || newPassword.isBlank() || confirmPassword.isBlank() -> {
                // context.getString is used because submit runs from a click handler, outside
                // composition, where stringResource cannot be called.
                localError = context.getString(R.string.profile_password_fields_required)
            }

            newPassword != confirmPassword -> {
                localError = context.getString(R.string.profile_password_mismatch)
            }

            else -> {
                onSubmit(currentPassword, newPassword)
            }
        }
    }

    // imePadding moves the content above the on-screen keyboard so the lower fields stay
    // reachable.
    LazyColumn(
        modifier = Modifier
            .fillMaxSize()
            .imePadding(),
        contentPadding = PaddingValues(horizontal = 16.dp, vertical = 16.dp),
        verticalArrangement = Arrangement.spacedBy(14.dp),
    ) {
        // Everything sits in one lazy item, so the column scrolls as a single block rather than
        // recycling its parts.
        item {
            GlassCard {
                Text(stringResource(R.string.auth_change_password_title), color = MobileUi.text, fontSize = 20.sp, fontWeight = FontWeight.Bold)
                Spacer(Modifier.height(10.dp))
                Text(stringResource(R.string.auth_change_password_message), color = MobileUi.textMuted)
                Spacer(Modifier.height(10.dp))
                Text(stringResource(R.string.auth_change_password_hint), color = MobileUi.warning)
            }

            // The Continue button only calls onClearInfo. This screen stays until the caller's
            // currentUser reports forcePasswordChange as false.
            successMessage?.takeIf { it.isNotBlank() }?.let {
                GlassCard {
                    Text(it, color = MobileUi.success)
                    Spacer(Modifier.height(10.dp))
                    ShimmerButton(
                        text = stringResource(R.string.auth_continue_to_app),
                        onClick = onClearInfo,
                        modifier = Modifier.fillMaxWidth(),
                    )
                }
            }

            // The caller's error shows before the local validation error when both are present.
            errorMessage?.takeIf { it.isNotBlank() }?.let {
                InlineError(it)
            }

            localError?.takeIf { it.isNotBlank() }?.let {
                InlineError(it)
            }

            GlassCard {
                // Each edit clears localError, so a validation message disappears as soon as the
                // user starts correcting a field.
                OutlinedTextField(
                    value = currentPassword,
                    onValueChange = {
                        localError = null
                        currentPassword = it
                    },
                    label = { Text(stringResource(R.string.profile_current_password)) },
                    singleLine = true,
                    visualTransformation = if (showCurrentPassword) VisualTransformation.None else PasswordVisualTransformation(),
                    trailingIcon = {
                        TextButton(onClick = { showCurrentPassword = !showCurrentPassword }) {
                            // The label reflects the current state: "hide" while the text is
                            // visible, "reveal" while it is masked.
                            Text(
                                stringResource(
                                    if (showCurrentPassword) R.string.profile_hide_password else R.string.profile_reveal_password,
                                ),
                            )
                        }
                    },
                    enabled = !isLoading,
                    modifier = Modifier.fillMaxWidth(),
                )
                Spacer(Modifier.height(10.dp))
                OutlinedTextField(
                    value = newPassword,
                    onValueChange = {
                        localError = null
                        newPassword = it
                    },
                    label = { Text(stringResource(R.string.profile_new_password)) },
                    singleLine = true,
                    visualTransformation = if (showNewPassword) VisualTransformation.None else PasswordVisualTransformation(),
                    trailingIcon = {
                        TextButton(onClick = { showNewPassword = !showNewPassword }) {
                            Text(
                                stringResource(
                                    if (showNewPassword) R.string.profile_hide_password else R.string.profile_reveal_password,
                                ),
                            )
                        }
                    },
                    enabled = !isLoading,
                    modifier = Modifier.fillMaxWidth(),
                )
                Spacer(Modifier.height(10.dp))
                OutlinedTextField(
                    value = confirmPassword,
                    onValueChange = {
                        localError = null
                        confirmPassword = it
                    },
                    label = { Text(stringResource(R.string.profile_confirm_password)) },
                    singleLine = true,
                    visualTransformation = if (showConfirmPassword) VisualTransformation.None else PasswordVisualTransformation(),
                    trailingIcon = {
                        TextButton(onClick = { showConfirmPassword = !showConfirmPassword }) {
                            Text(
                                stringResource(
                                    if (showConfirmPassword) R.string.profile_hide_password else R.string.profile_reveal_password,
                                ),
                            )
                        }
                    },
                    enabled = !isLoading,
                    modifier = Modifier.fillMaxWidth(),
                )
                Spacer(Modifier.height(10.dp))
                // The button text and loader both follow isLoading, giving feedback while the
                // caller handles the request.
                ShimmerButton(
                    text = if (isLoading) stringResource(R.string.profile_password_change_busy) else stringResource(R.string.profile_change_password),
                    onClick = { submit() },
                    enabled = !isLoading,
                    modifier = Modifier.fillMaxWidth(),
                    showLoader = isLoading,
                    loaderTint = MobileUi.lilacStrong,
                )
                Spacer(Modifier.height(10.dp))
                // Besides a successful change, logging out through onLogout is the form's other
                // way out.
                GlossyButton(
                    text = stringResource(R.string.auth_login_action),
                    onClick = onLogout,
                    modifier = Modifier.fillMaxWidth(),
                )
            }
        }
    }
}

/**
 * Takes the first non-blank source in order: company name, dealer name, display name, username,
 * then the part of the email before "@". A null user or no usable text gives "U".
 */
private fun buildAccountInitials(currentUser: User?): String {
    val sourceText = currentUser?.dealerProfile?.companyName?.trim()?.takeIf { it.isNotBlank() }
        ?: currentUser?.dealerProfile?.dealerName?.trim()?.takeIf { it.isNotBlank() }
        ?: currentUser?.displayName?.trim()?.takeIf { it.isNotBlank() }
        ?: currentUser?.username?.trim()?.takeIf { it.isNotBlank() }
        ?: currentUser?.email?.substringBefore("@")?.trim()
        ?: ""

    if (sourceText.isBlank()) return "U"
    // Splits on runs of whitespace, dots, underscores or hyphens and drops empty pieces. With two
    // or more parts the first letters of the first two are used: "Blue Sky Motors" gives "BS" and
    // "john.doe" gives "JD".
    val parts = sourceText.split(Regex("[\\s._-]+")).filter { it.isNotBlank() }
    return if (parts.size >= 2) {
        "${parts[0].first()}${parts[1].first()}".uppercase(Locale.getDefault())
    } else {
        // A single part takes the first two characters of the whole text, for example "Rentcars"
        // gives "RE" and "X" gives "X"; uppercasing follows the device's default locale.
        sourceText.take(2).uppercase(Locale.getDefault())
    }
}
