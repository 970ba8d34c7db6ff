/*
 * Draws the profile tab: a header with a back arrow for nested pages, above a pull-to-refresh area
 * that passes every value and callback to ProfileScreenContent for the current route. The route,
 * the password form, the dismissed reminder key, the selected payment and the last opened billing
 * links live in rememberSaveable state under the "profile-screen" key of a SaveableStateHolder.
 * That holder may come from the caller. Effects keyed on the route, the password success message
 * and the checkout and portal links refresh the inbox, clear the form and open each link once.
 * Payment options are derived from the billing config and the plan in effect. Both the back arrow
 * and system back follow profileParentRoutes.
 */
package com.rentador.android.ui.screens.profile

import androidx.activity.compose.BackHandler
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.outlined.ArrowBack
import androidx.compose.material.pullrefresh.PullRefreshIndicator
import androidx.compose.material.pullrefresh.pullRefresh
import androidx.compose.material.pullrefresh.rememberPullRefreshState
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.SaveableStateHolder
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.saveable.rememberSaveableStateHolder
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalClipboardManager
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.rentador.android.BuildConfig
import com.rentador.android.R
import com.rentador.android.data.model.BillingConfigData
import com.rentador.android.data.model.BillingPlanInfo
import com.rentador.android.data.model.BillingSubscription
import com.rentador.android.data.model.BillingTransaction
import com.rentador.android.data.model.BillingUsdtInvoiceData
import com.rentador.android.data.model.BillingUsdtPendingConflictData
import com.rentador.android.data.model.NotificationInboxItem
import com.rentador.android.data.model.User
import com.rentador.android.ui.theme.AppWhite
import com.rentador.android.ui.theme.action
import com.rentador.android.ui.theme.espresso
import com.rentador.android.util.AppLanguageManager
import java.util.Locale

/** Where the back arrow and the system back lead from each profile page. */
private val profileParentRoutes = mapOf(
    "account" to "profile",
    "subscription" to "profile",
    "referral" to "profile",
    "support" to "profile",
    "notifications" to "profile",
    "about" to "profile",
    "language" to "profile",
    "deletion" to "account",
    "password" to "account",
    "history" to "subscription",
    "payment" to "history",
    "privacy" to "about",
)

/**
 * The profile tab. The page shown is kept in profileRoute; pages are the lists built by
 * ProfileScreenContent. Billing and notification values come from the caller, which also carries
 * out every action.
 */
@Composable
fun ProfileScreen(
    user: User?,
    isRefreshing: Boolean,
    onRefreshProfile: () -> Unit,
    onLogout: () -> Unit,
    appLanguage: String,
    onAppLanguageChange: (String) -> Unit,
    onChangePassword: (String, String) -> Unit,
    onClearPasswordChangeState: () -> Unit,
    isChangePasswordLoading: Boolean,
    passwordChangeError: String?,
    passwordChangeSuccess: String?,
    billingConfig: BillingConfigData?,
    billingSubscription: BillingSubscription?,
    billingTransactions: List<BillingTransaction>,
    billingTransactionsMore: Boolean,
    billingTransactionsLoading: Boolean,
    billingTransactionsError: String?,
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
    onOpenUsdtInvoice: (String) -> Unit,
    onCancelPendingUsdtInvoice: () -> Unit,
    onOpenSubscriptionManagement: () -> Unit,
    onClearBillingState: () -> Unit,
    onConsumeBillingNavigation: () -> Unit,
    onDismissUsdtInvoice: () -> Unit,
    onDismissNotification: (String) -> Unit,
    onMarkAllNotificationsRead: () -> Unit,
    onOpenNotificationTarget: (NotificationInboxItem) -> Unit,
    onClearNotificationsError: () -> Unit,
    modifier: Modifier = Modifier,
    initials: String? = null,
    contentPadding: PaddingValues = PaddingValues(0.dp),
    saveableStateHolder: SaveableStateHolder? = null,
) {
    val context = LocalContext.current
    val clipboardManager = LocalClipboardManager.current
    // A holder from the caller lets this state outlive ProfileScreen leaving composition, for
    // example on a tab switch. The local fallback is lost when this composable leaves.
    val pageStateHolder = saveableStateHolder ?: rememberSaveableStateHolder()
    // The whole profile keeps its state in the holder, so the open page, the form fields and the
    // links already opened survive while another tab is shown.
    pageStateHolder.SaveableStateProvider("profile-screen") {
        // Starts on "profile". That route has no entry in profileParentRoutes, so the root shows
        // no header and does not take system back.
        val profileRoute = rememberSaveable { mutableStateOf("profile") }

        val currentPassword = rememberSaveable { mutableStateOf("") }
        val newPassword = rememberSaveable { mutableStateOf("") }
        val confirmPassword = rememberSaveable { mutableStateOf("") }
        val showCurrentPassword = rememberSaveable { mutableStateOf(false) }
        val showNewPassword = rememberSaveable { mutableStateOf(false) }
        val showConfirmPassword = rememberSaveable { mutableStateOf(false) }
        val localPasswordError = rememberSaveable { mutableStateOf<String?>(null) }
        // Uses plain remember, unlike the form fields, so the copied message is dropped when the
        // activity is recreated.
        val referralCopiedMessage = remember { mutableStateOf<String?>(null) }
        val dismissedRenewalReminderKey = rememberSaveable { mutableStateOf<String?>(null) }
        val selectedPaymentId = rememberSaveable { mutableStateOf<String?>(null) }
        // Bumped on every pull-to-refresh and passed down to the content. It is not saved, so it
        // starts again at 0 after recreation.
        val storeRefreshKey = remember { mutableIntStateOf(0) }
        // The checkout and portal links last handed to the browser. Each payment attempt gets a new
        // link from the server, so a link opens once, not again when the profile comes back on screen.
        val openedCheckoutUrl = rememberSaveable { mutableStateOf<String?>(null) }
        val openedPortalUrl = rememberSaveable { mutableStateOf<String?>(null) }

        val normalizedLanguage = AppLanguageManager.normalize(appLanguage)
        val subscriptionInfo = SubscriptionUiInfo.from(billingSubscription, billingProcessing, context)

        // The plan a payment would be for: the chosen one, else the subscription's, else the first.
        val billingPlans = billingConfig?.plans.orEmpty()
        // Example: no selected plan, subscription planCode "pro" and plans [basic, PRO] gives PRO,
        // because the match ignores case. With no match the first plan is used, and with no plans
        // the result is null.
        val effectivePlan = billingSelectedPlan
            ?: billingPlans.firstOrNull { it.code.equals(billingSubscription?.planCode, ignoreCase = true) }
            ?: billingPlans.firstOrNull()
        val billingEnabled = billingConfig?.enabled == true
        // All three must hold: billing enabled, the Stripe method enabled, and the plan in effect
        // configured for Stripe. A null config or plan makes this false.
        val canStripePay = billingEnabled && billingConfig?.methods?.stripe?.enabled == true &&
            effectivePlan?.stripeConfigured == true
        val canUsdtPay = billingEnabled && billingConfig?.methods?.usdt?.enabled == true &&
            effectivePlan?.usdtConfigured == true
        // At least one payment method must be usable.
        val canPay = canStripePay || canUsdtPay
        // Depends on the subscription's provider, not on the plan. The value is trimmed and
        // lower-cased, so " Stripe " counts.
        val stripePortalManageable = billingEnabled && billingConfig?.methods?.stripe?.enabled == true &&
            billingSubscription?.provider?.trim()?.lowercase(Locale.US) == "stripe"
        // A blank or missing plan name falls back to the build-time name.
        val planName = effectivePlan?.name?.takeIf { it.isNotBlank() } ?: BuildConfig.SUBSCRIPTION_PLAN_NAME
        // The build-time price is used whenever this chain gives null, for example when no plan is
        // in effect.
        val renewalPrice = effectivePlan?.let(::billingPlanPrice) ?: BuildConfig.SUBSCRIPTION_RENEWAL_PRICE
        // Without a subscription the label reads "not available". Otherwise it follows autoRenew.
        val autoRenewLabel = stringResource(
            when {
                billingSubscription == null -> R.string.profile_autorenew_not_available
                billingSubscription.autoRenew -> R.string.profile_autorenew_enabled
                else -> R.string.profile_autorenew_disabled
            },
        )
        val renewalReminder = billingSubscription?.renewalReminder
        // A non-blank reminderKey is used as is. Otherwise rail, stage and expiresAt are joined
        // with ":", skipping nulls, so rail "usdt" and stage "d3" with no expiry give "usdt:d3".
        val renewalReminderKey = renewalReminder?.reminderKey?.takeIf { it.isNotBlank() }
            ?: listOfNotNull(renewalReminder?.rail, renewalReminder?.stage, renewalReminder?.expiresAt)
                .joinToString(":")
        // A dismissed reminder stays hidden only while its key is unchanged. A reminder with a new
        // key shows again.
        val showRenewalReminder = renewalReminder != null && !renewalReminder.message.isNullOrBlank() &&
            dismissedRenewalReminderKey.value != renewalReminderKey
        val signalPrimaryButtonColors = ButtonDefaults.buttonColors(containerColor = espresso, contentColor = AppWhite)
        val signalOutlineButtonColors = ButtonDefaults.outlinedButtonColors(contentColor = espresso)

        val route = profileRoute.value
        val parentRoute = profileParentRoutes[route]
        // Enabled only on pages that have a parent. On the root, system back passes to outer
        // handlers.
        BackHandler(enabled = parentRoute != null) {
            profileRoute.value = parentRoute ?: "profile"
        }

        // Entering the inbox loads it afresh; entering the password form starts without old messages.
        LaunchedEffect(route) {
            // Runs on first composition and on every route change, including returning to a page
            // already visited. All other routes do nothing here.
            when (route) {
                "notifications" -> {
                    onClearNotificationsError()
                    onRefreshNotifications()
                }
                "password" -> {
                    localPasswordError.value = null
                    onClearPasswordChangeState()
                }
            }
        }
        // A changed password empties the form; the success message stays until the next edit.
        LaunchedEffect(passwordChangeSuccess) {
            // Keyed on the message value, so the same success text arriving twice in a row does
            // not clear the form a second time.
            if (!passwordChangeSuccess.isNullOrBlank()) {
                currentPassword.value = ""
                newPassword.value = ""
                confirmPassword.value = ""
            }
        }
        // Stripe checkout and the billing portal open in the browser.
        LaunchedEffect(billingCheckoutUrl) {
            // The saved last-opened link stops the same URL from opening again after recomposition
            // or recreation. onConsumeBillingNavigation is called only when a link is actually
            // opened.
            if (!billingCheckoutUrl.isNullOrBlank() && billingCheckoutUrl != openedCheckoutUrl.value) {
                openedCheckoutUrl.value = billingCheckoutUrl
                openExternalUrl(context, billingCheckoutUrl)
                onConsumeBillingNavigation()
            }
        }
        LaunchedEffect(billingPortalUrl) {
            // Same rule as checkout, with its own saved value, so opening a portal link does not
            // affect the checkout link.
            if (!billingPortalUrl.isNullOrBlank() && billingPortalUrl != openedPortalUrl.value) {
                openedPortalUrl.value = billingPortalUrl
                openExternalUrl(context, billingPortalUrl)
                onConsumeBillingNavigation()
            }
        }

        // The spinner flag combines the profile refresh and the billing load. A pull calls the
        // profile, billing and notification refreshes in that order, then bumps storeRefreshKey.
        val pullRefreshState = rememberPullRefreshState(
            refreshing = isRefreshing || billingLoading,
            onRefresh = {
                onRefreshProfile()
                onRefreshBilling()
                onRefreshNotifications()
                storeRefreshKey.intValue += 1
            },
        )

        Column(
            modifier = modifier
                .fillMaxSize()
                .padding(contentPadding),
        ) {
            // The header row appears only on pages listed in profileParentRoutes.
            if (parentRoute != null) {
                Row(
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(horizontal = 4.dp, vertical = 4.dp),
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    IconButton(onClick = { profileRoute.value = parentRoute }) {
                        Icon(
                            imageVector = Icons.AutoMirrored.Outlined.ArrowBack,
                            contentDescription = stringResource(R.string.working_feed_back),
                        )
                    }
                    // The deletion page gets its own title composable, called with this RowScope,
                    // instead of a string title.
                    if (route == "deletion") {
                        accountDeletionTitle(this)
                    } else {
                        // Routes missing from profileRouteTitle fall back to the main profile
                        // title.
                        Text(
                            text = stringResource(profileRouteTitle(route)),
                            style = MaterialTheme.typography.titleMedium,
                            fontWeight = FontWeight.SemiBold,
                        )
                    }
                }
            }
            // weight(1f) gives the page all the height left below the header.
            Box(
                modifier = Modifier
                    .fillMaxWidth()
                    .weight(1f)
                    .pullRefresh(pullRefreshState, enabled = route != "privacy"),
            ) {
                // The inner provider, keyed by route, gives each page its own saved state, such as
                // scroll position, nested inside the outer "profile-screen" state.
                pageStateHolder.SaveableStateProvider(route) {
                    // The result is invoked at once with the trailing (). purchasesEnabled needs
                    // the build flag, and is true unless the config explicitly says enabled=false:
                    // a config that is not loaded yet still allows purchases, while enabled=false
                    // blocks them.
                    ProfileScreenContent(
                        profileRoute = profileRoute,
                        initials = initials ?: profileInitials(user),
                        currentUser = user,
                        billingSubscription = billingSubscription,
                        billingError = billingError,
                        subscriptionInfo = subscriptionInfo,
                        billingLoading = billingLoading,
                        normalizedLanguage = normalizedLanguage,
                        onLogout = onLogout,
                        onRefreshBilling = onRefreshBilling,
                        showRenewalReminder = showRenewalReminder,
                        renewalReminder = renewalReminder,
                        dismissedRenewalReminderKey = dismissedRenewalReminderKey,
                        renewalReminderKey = renewalReminderKey,
                        canUsdtPay = canUsdtPay,
                        billingActionLoading = billingActionLoading,
                        onClearBillingState = onClearBillingState,
                        onPaySubscriptionUsdt = onPaySubscriptionUsdt,
                        signalOutlineButtonColors = signalOutlineButtonColors,
                        canStripePay = canStripePay,
                        onPaySubscriptionStripe = onPaySubscriptionStripe,
                        signalPrimaryButtonColors = signalPrimaryButtonColors,
                        onOpenSubscriptionManagement = onOpenSubscriptionManagement,
                        billingPlans = billingPlans,
                        billingSelectedPlan = billingSelectedPlan,
                        onSelectBillingPlan = onSelectBillingPlan,
                        planName = planName,
                        renewalPrice = renewalPrice,
                        autoRenewLabel = autoRenewLabel,
                        billingPendingUsdtConflict = billingPendingUsdtConflict,
                        onOpenUsdtInvoiceFromTransaction = onOpenUsdtInvoice,
                        onCancelPendingUsdtInvoiceConflict = onCancelPendingUsdtInvoice,
                        stripePortalManageable = stripePortalManageable,
                        canPay = canPay,
                        billingInfo = billingInfo.orEmpty(),
                        currentPassword = currentPassword,
                        localPasswordError = localPasswordError,
                        onClearPasswordChangeState = onClearPasswordChangeState,
                        showCurrentPassword = showCurrentPassword,
                        passwordChangeLoading = isChangePasswordLoading,
                        newPassword = newPassword,
                        showNewPassword = showNewPassword,
                        confirmPassword = confirmPassword,
                        showConfirmPassword = showConfirmPassword,
                        passwordChangeError = passwordChangeError,
                        passwordChangeSuccess = passwordChangeSuccess,
                        context = context,
                        onChangePassword = onChangePassword,
                        referralCopiedMessage = referralCopiedMessage,
                        clipboardManager = clipboardManager,
                        supportEmail = BuildConfig.SUPPORT_EMAIL,
                        supportWhatsAppUrl = BuildConfig.SUPPORT_WHATSAPP_URL,
                        notificationsUnreadCount = notificationsUnreadCount,
                        onMarkAllNotificationsRead = onMarkAllNotificationsRead,
                        notificationsActionLoading = notificationsActionLoading,
                        notificationsError = notificationsError,
                        notificationItems = notificationItems,
                        notificationsLoading = notificationsLoading,
                        onOpenNotification = onOpenNotificationTarget,
                        onDismissNotification = onDismissNotification,
                        onChangeLanguage = onAppLanguageChange,
                        billingTransactions = billingTransactions,
                        billingHistoryLoading = billingTransactionsLoading,
                        billingHistoryError = billingTransactionsError,
                        selectedPaymentId = selectedPaymentId,
                        billingHistoryMore = billingTransactionsMore,
                        onLoadMoreBillingHistory = onLoadMoreBillingHistory,
                        purchasesEnabled = BuildConfig.SUBSCRIPTION_PURCHASES_ENABLED &&
                            billingConfig?.enabled != false,
                        storeRefreshKey = storeRefreshKey,
                    )()
                }
                // Uses the same privacy check as pullRefresh above, so the gesture and the
                // indicator change together.
                if (route != "privacy") {
                    PullRefreshIndicator(
                        refreshing = isRefreshing || billingLoading,
                        state = pullRefreshState,
                        modifier = Modifier.align(Alignment.TopCenter),
                        contentColor = action,
                    )
                }
            }
        }

        // Needs both the flag and an invoice. It is drawn outside the Column, so it sits over the
        // page.
        if (showUsdtInvoiceDialog && billingUsdtInvoice != null) {
            UsdtInvoiceDialog(
                invoice = billingUsdtInvoice,
                clipboardManager = clipboardManager,
                context = context,
                onDismiss = onDismissUsdtInvoice,
            )
        }
    }
}

/** Title of a profile page shown next to its back arrow. */
private fun profileRouteTitle(route: String): Int = when (route) {
    "account" -> R.string.profile_screen_account
    "subscription" -> R.string.profile_subscription_title
    "password" -> R.string.profile_change_password_button
    "referral" -> R.string.profile_referral_title
    "support" -> R.string.profile_screen_support
    "notifications" -> R.string.profile_notifications_title
    "about" -> R.string.profile_screen_about
    "language" -> R.string.profile_language_title
    "privacy" -> R.string.privacy_policy
    "payment" -> R.string.profile_screen_details
    "history" -> R.string.profile_screen_history
    else -> R.string.main_profile
}

/**
 * Up to two capital letters for the avatar: the first letters of the first two words of the
 * user's name (or of the email's local part), else its first two characters; "U" without a name.
 */
private fun profileInitials(user: User?): String {
    // When no display name resolves, the part of the email before "@" is used, trimmed.
    val source = resolveUserDisplayName(user) ?: user?.email?.substringBefore("@")?.trim().orEmpty()
    if (source.isBlank()) return "U"
    // Runs of whitespace, dots, underscores and hyphens separate words, and empty pieces are
    // dropped.
    val parts = source.split(Regex("[\\s._-]+")).filter { it.isNotBlank() }
    // Two or more words give the first letter of each of the first two, so "mail.box" gives "MB".
    // A single word gives its first two characters, so "mailbox" gives "MA". Upper-casing uses the
    // default locale.
    return if (parts.size >= 2) {
        "${parts[0].first()}${parts[1].first()}".uppercase(Locale.getDefault())
    } else {
        source.take(2).uppercase(Locale.getDefault())
    }
}
