/*
 * Draws the profile area inside a scaffold. A Box takes the scaffold padding and wraps two things:
 * a route switch driven by the caller-owned profileRoute string, and a pull-to-refresh indicator.
 * Each branch passes its share of the constructor values and callbacks to a page composable.
 * Navigation lambdas only write a new string into profileRoute, and that write recomposes the
 * switch and swaps the page. MutableState fields belong to the caller and are changed here, while
 * plain values and callbacks are fixed for each construction.
 */
package com.rentador.android.ui.screens.profile

import android.content.Context
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Share
import androidx.compose.material.icons.filled.WorkspacePremium
import androidx.compose.material.pullrefresh.PullRefreshIndicator
import androidx.compose.material.pullrefresh.PullRefreshState
import androidx.compose.material.pullrefresh.pullRefresh
import androidx.compose.material3.ButtonColors
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.saveable.SaveableStateHolder
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.ClipboardManager
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.unit.dp
import com.rentador.android.R
import com.rentador.android.data.model.BillingPlanInfo
import com.rentador.android.data.model.BillingRenewalReminder
import com.rentador.android.data.model.BillingSubscription
import com.rentador.android.data.model.BillingTransaction
import com.rentador.android.data.model.BillingUsdtPendingConflictData
import com.rentador.android.data.model.NotificationInboxItem
import com.rentador.android.data.model.User
import com.rentador.android.ui.theme.action

/**
 * Implements the composable function type taking PaddingValues, so an instance can be passed
 * wherever a scaffold content lambda is expected. All behaviour lives in invoke, and the
 * constructor only captures the state and callbacks that the pages need.
 */
private class ProfileScaffoldContent(
    private val pullRefreshState: PullRefreshState,
    private val profileRoute: MutableState<String>,
    private val profilePageState: SaveableStateHolder,
    private val isRefreshing: Boolean,
    private val billingLoading: Boolean,
    private val initials: String,
    private val currentUser: User?,
    private val billingSubscription: BillingSubscription?,
    private val billingError: String?,
    private val subscriptionInfo: SubscriptionUiInfo,
    private val normalizedLanguage: String,
    private val onLogout: () -> Unit,
    private val onRefreshBilling: () -> Unit,
    private val showRenewalReminder: Boolean,
    private val renewalReminder: BillingRenewalReminder?,
    private val dismissedRenewalReminderKey: MutableState<String>,
    private val renewalReminderKey: String,
    private val canUsdtPay: Boolean,
    private val billingActionLoading: Boolean,
    private val onClearBillingState: () -> Unit,
    private val onPaySubscriptionUsdt: () -> Unit,
    private val signalOutlineButtonColors: ButtonColors,
    private val canStripePay: Boolean,
    private val onPaySubscriptionStripe: () -> Unit,
    private val signalPrimaryButtonColors: ButtonColors,
    private val onOpenSubscriptionManagement: () -> Unit,
    private val billingPlans: List<BillingPlanInfo>,
    private val billingSelectedPlan: BillingPlanInfo?,
    private val onSelectBillingPlan: (String) -> Unit,
    private val planName: String,
    private val renewalPrice: String,
    private val autoRenewLabel: String,
    private val billingPendingUsdtConflict: BillingUsdtPendingConflictData?,
    private val onOpenUsdtInvoiceFromTransaction: (String) -> Unit,
    private val onCancelPendingUsdtInvoiceConflict: () -> Unit,
    private val stripePortalManageable: Boolean,
    private val canPay: Boolean,
    private val billingInfo: String?,
    private val currentPassword: MutableState<String>,
    private val localPasswordError: MutableState<String?>,
    private val onClearPasswordChangeState: () -> Unit,
    private val showCurrentPassword: MutableState<Boolean>,
    private val passwordChangeLoading: Boolean,
    private val newPassword: MutableState<String>,
    private val showNewPassword: MutableState<Boolean>,
    private val confirmPassword: MutableState<String>,
    private val showConfirmPassword: MutableState<Boolean>,
    private val passwordChangeError: String?,
    private val passwordChangeSuccess: String?,
    private val context: Context,
    private val onChangePassword: (String, String) -> Unit,
    private val referralCopiedMessage: MutableState<String?>,
    private val clipboardManager: ClipboardManager,
    private val supportEmail: String,
    private val supportWhatsAppUrl: String,
    private val notificationsUnreadCount: Int,
    private val onMarkAllNotificationsRead: () -> Unit,
    private val notificationsActionLoading: Boolean,
    private val notificationsError: String?,
    private val notificationItems: List<NotificationInboxItem>,
    private val notificationsLoading: Boolean,
    private val onOpenNotification: (NotificationInboxItem) -> Unit,
    private val onDismissNotification: (String) -> Unit,
    private val onChangeLanguage: (String) -> Unit,
    private val billingTransactions: List<BillingTransaction>,
    private val billingHistoryLoading: Boolean,
    private val billingHistoryError: String?,
    private val selectedPaymentID: MutableState<String?>,
    private val billingHistoryMore: Boolean,
    private val onLoadMoreBillingHistory: () -> Unit,
    private val purchasesEnabled: Boolean,
    private val storeRefreshKey: MutableIntState,
) : @Composable (PaddingValues) -> Unit {
    // Runs during composition whenever the scaffold draws its content. Because it reads
    // profileRoute.value in several places, any route write makes it run again and pick the
    // matching branch.
    @Composable
    override fun invoke(innerPadding: PaddingValues) {
        // The scaffold padding is applied before pullRefresh, so the gesture area and the content
        // both sit inside the scaffold bars rather than under them.
        Box(
            modifier = Modifier
                .fillMaxSize()
                .padding(innerPadding)
// Pull-to-refresh is disabled on the privacy page.
                .pullRefresh(pullRefreshState, enabled = profileRoute.value != "privacy"),
            contentAlignment = Alignment.TopStart,
        ) {
            // The route string is the save key, so each page keeps its own rememberSaveable state.
            // For example, scroll or input state under "settings" is restored after visiting
            // "home" and coming back, as long as profilePageState itself is retained.
            profilePageState.SaveableStateProvider(profileRoute.value) {
                // The when is a statement with no else, so a route string not listed here draws no
                // page, leaving only the refresh indicator. The "subscription" branch receives
                // canUsdtPay as canSelfService, and the "invoices" branch shares the caller-owned
                // selectedPaymentID with the invoices page.
                when (profileRoute.value) {
                    "home" -> ProfileHomePage(
                        initials = initials,
                        user = currentUser,
                        subscription = billingSubscription,
                        billingError = billingError,
                        subscriptionInfo = subscriptionInfo,
                        uiLocale = normalizedLanguage,
                        onLogout = onLogout,
                        onRetryBilling = onRefreshBilling,
                        onOpenPremium = { profileRoute.value = "premium" },
                        onOpenSubscription = { profileRoute.value = "subscription" },
                        onOpenReferral = { profileRoute.value = "referral" },
                        onOpenNotifications = { profileRoute.value = "notifications" },
                        onOpenSettings = { profileRoute.value = "settings" },
                        onOpenPrivacy = { profileRoute.value = "privacy" },
                    )
                    "premium" -> ProfileSubviewPage(
                        title = "profile.premium.title",
                        backLabel = "profile.premium.title",
                        onBack = { profileRoute.value = "home" },
                    ) {
                        // The premium page is a single card with one row that lists every feature
                        // of the current subscription.
                        ProfileInfoCard {
                            // Features are turned into one multi-line value. Each feature is
                            // mapped to a key string, the key is passed through t(), and the
                            // results are joined with newlines. With features [BASIC_SEARCH,
                            // SAVED] the value has two lines, and an empty feature list gives an
                            // empty value.
                            ProfileInfoRow(icon = Icons.Filled.WorkspacePremium, label = "profile.premium.desc", value = subscriptionInfo.features.joinToString("\n") { feature ->
                                when (feature) {
                                    // This when is used as a value, so it must cover every case
                                    // the SubscriptionFeatureUi type allows, or the code will not
                                    // compile.
                                    SubscriptionFeatureUi.BASIC_SEARCH -> "profile.premium.feature.basic_search"
                                    // Each branch yields the key for one feature, following the
                                    // same "profile.premium.feature." prefix pattern.
                                    SubscriptionFeatureUi.SAVED -> "profile.premium.feature.saved"
                                    SubscriptionFeatureUi.ADVANCED_SEARCH -> "profile.premium.feature.advanced_search"
                                    SubscriptionFeatureUi.NOTIFICATIONS -> "profile.premium.feature.notifications"
                                    SubscriptionFeatureUi.IMPORT -> "profile.premium.feature.import"
                                    SubscriptionFeatureUi.VALUATION -> "profile.premium.feature.valuation"
                                    SubscriptionFeatureUi.TEXT_AI -> "profile.premium.feature.text_ai"
                                    SubscriptionFeatureUi.PHOTO_AI -> "profile.premium.feature.photo_ai"
                                    SubscriptionFeatureUi.MARKET_TRENDS -> "profile.premium.feature.market_trends"
                                    // AI_LEVEL is the last mapped feature, and its line is placed
                                    // wherever the feature falls in subscriptionInfo.features, not
                                    // at a fixed position.
                                    SubscriptionFeatureUi.AI_LEVEL -> "profile.premium.feature.ai_level"
                                }.t()
                            })
                        }
                    }
                    "subscription" -> ProfileSubscriptionPage(
                        subscription = billingSubscription,
                        billingError = billingError,
                        subscriptionInfo = subscriptionInfo,
                        canSelfService = canUsdtPay,
                        billingActionLoading = billingActionLoading,
                        onClearBillingCloseState = onClearBillingState,
                        onPaySubscriptionUsdt = onPaySubscriptionUsdt,
                        context = context,
                        onRefreshBilling = onRefreshBilling,
                        backLabel = "common.home",
                    )
                    "invoices" -> BillingInvoicesPage(
                        items = billingTransactions,
                        isLoading = billingHistoryLoading,
                        errorText = billingHistoryError,
                        selectedId = selectedPaymentID,
                        hasMore = billingHistoryMore,
                        onLoadMore = onLoadMoreBillingHistory,
                        onOpenInvoiceUrl = onOpenUsdtInvoiceFromTransaction,
                    )
                    "referral" -> ProfileSubviewPage(
                        title = "profile.referral.title",
                        backLabel = "profile.subviews.back.profile",
                        onBack = { profileRoute.value = "home" },
                    ) {
                        // The referral page shows one card with an info row and a copy button.
                        ProfileInfoCard {
                            // Until the button is pressed, the row shows the translated referral
                            // title. After that, the caller-owned referralCopiedMessage takes its
                            // place and stays until something else clears that state.
                            ProfileInfoRow(icon = Icons.Filled.Share, label = "profile.referral.desc", value = referralCopiedMessage.value ?: "profile.referral.title".t())
                            // The copied text falls back from the user id, to the email, to a
                            // fixed literal when neither exists or no user is loaded. The
                            // clipboard therefore always gets a non-null string.
                            TextButton(
                                onClick = {
                                    clipboardManager.setText(AnnotatedString(currentUser?.id ?: currentUser?.email ?: "WatchSource"))
                                    referralCopiedMessage.value = "profile.referral.copied".t()
                                },
                                modifier = Modifier.padding(horizontal = 12.dp),
                            ) { Text("profile.referral.copy_code".t()) }
                        }
                    }
                    "notifications" -> ProfileNotificationsPage(
                        unreadCount = notificationsUnreadCount,
                        actionLoading = notificationsActionLoading,
                        errorText = notificationsError,
                        items = notificationItems,
                        loading = notificationsLoading,
                        onOpenNotification = onOpenNotification,
                        onMarkAllRead = onMarkAllNotificationsRead,
                        onDeleteNotification = onDismissNotification,
                    )
                    "settings" -> ProfileSettingsPage(
                        currentLanguage = normalizedLanguage,
                        canRequestAppReview = false,
                        configuredSupportEmail = supportEmail.trim(),
                        configuredWhatsAppUrl = supportWhatsAppUrl.trim(),
                        onSelectLanguage = { selected ->
// Only report a real language change.
                            val languageCode = selected.uppercase()
                            if (normalizedLanguage != languageCode) {
                                // The pick is upper-cased before it is compared with
                                // normalizedLanguage. If the current value is "EN", choosing "en"
                                // changes nothing, while choosing "ru" sends "RU". The check only
                                // filters repeats when normalizedLanguage is itself upper case.
                                onChangeLanguage(languageCode)
                            }
                        },
                        onContactSupport = { _ ->
// Support copies the configured contact, then tries the matching
// mail or WhatsApp handlers.
                            val email = supportEmail.trim()
                            val whatsApp = supportWhatsAppUrl.trim()
                            val clipboardTarget = email.takeIf { it.isNotEmpty() } ?: whatsApp.takeIf { it.isNotEmpty() } ?: return@ProfileSettingsPage
                            clipboardManager.setText(AnnotatedString(clipboardTarget))
                            when {
                                // Email takes priority over WhatsApp for both the clipboard copy
                                // and the launch. firstNotNullOfOrNull tries the built intents in
                                // order. The first startActivity that returns normally produces
                                // Unit, which is non-null, so iteration stops there.
                                email.isNotEmpty() -> ProfileSupportLaunchContract.buildEmailIntents(email = email, subject = "WatchSource Support").firstNotNullOfOrNull { intent ->
                                    runCatching {
                                        // runCatching turns any exception thrown by startActivity,
                                        // such as having no handler for that intent, into null.
                                        // The loop then moves on to the next intent. If every
                                        // intent fails, the clipboard copy made above is the only
                                        // visible effect.
                                        context.startActivity(intent)
                                    }.getOrNull()
                                }
                                // This branch is reached only when the trimmed email is empty and
                                // a WhatsApp value is set. It uses the same stop-at-first-success
                                // loop over the WhatsApp intents.
                                whatsApp.isNotEmpty() -> ProfileSupportLaunchContract.buildWhatsAppIntents(rawValue = whatsApp).firstNotNullOfOrNull { intent ->
                                    runCatching {
                                        // As with email, a failing WhatsApp launch is skipped
                                        // quietly, and the next candidate intent is tried.
                                        context.startActivity(intent)
                                    }.getOrNull()
                                }
                                else -> null
                            }
                        },
                    )
                    "change-password" -> PasswordChangePage(
                        errorMessage = localPasswordError.value ?: passwordChangeError.orEmpty(),
                        successMessage = passwordChangeSuccess.orEmpty(),
                        saving = passwordChangeLoading,
                        currentPassword = currentPassword.value,
                        onCurrentPasswordChange = { value ->
                            onClearPasswordChangeState()
                            currentPassword.value = value
                        },
                        currentPasswordVisible = showCurrentPassword.value,
                        onToggleCurrentPasswordVisibility = { showCurrentPassword.value = !showCurrentPassword.value },
                        newPassword = newPassword.value,
                        onNewPasswordChange = { value ->
                            onClearPasswordChangeState()
                            newPassword.value = value
                        },
                        newPasswordVisible = showNewPassword.value,
                        onToggleNewPasswordVisibility = { showNewPassword.value = !showNewPassword.value },
                        confirmPassword = confirmPassword.value,
                        onConfirmPasswordChange = { value ->
                            onClearPasswordChangeState()
                            confirmPassword.value = value
                        },
                        confirmPasswordVisible = showConfirmPassword.value,
                        onToggleConfirmPasswordVisibility = { showConfirmPassword.value = !showConfirmPassword.value },
                        onSubmit = {
                            localPasswordError.value = null
                            onClearPasswordChangeState()
                            when {
                                // Submission first clears the local error and the external change
                                // state, so stale messages from an earlier try disappear. Editing
                                // any field does the same, because each change callback calls
                                // onClearPasswordChangeState before storing the new text. The page
                                // shows a local error in preference to passwordChangeError. If any
                                // field is blank or whitespace only, such as a confirm field of "
                                // ", the request is never sent.
                                currentPassword.value.isBlank() || newPassword.value.isBlank() || confirmPassword.value.isBlank() ->
                                    localPasswordError.value = context.getString(R.string.profile_password_fields_required)
                                // This check is reached only when all three fields are filled. A
                                // new password of "abc1" with a confirmation of "abc2" gives the
                                // mismatch message. On success, onChangePassword receives the
                                // current and new passwords, and the confirmation is not passed
                                // on.
                                newPassword.value != confirmPassword.value ->
                                    localPasswordError.value = context.getString(R.string.profile_password_mismatch)
                                else -> onChangePassword(currentPassword.value, newPassword.value)
                            }
                        },
                        onBack = { profileRoute.value = "home" },
                    )
                    "privacy" -> ProfileSubviewPage(title = "profile.privacy.title", backLabel = "profile.profile_title", onBack = { profileRoute.value = "home" }) {
                        // The privacy route is the parent of the three policy routes below them.
                        // Their back action goes to "privacy", while this page's back action goes
                        // to "home".
                        ProfilePrivacyDocument()
                    }
                    "privacy-policy" -> ProfileSubviewPage(title = "profile.privacy.title", backLabel = "profile.privacy.title", onBack = { profileRoute.value = "privacy" }, fullScroll = true) {
                        // The policy pages turn on fullScroll, unlike the premium and referral
                        // subviews, because their bodies are long text blocks.
                        ProfileInfoCard {
                            // The detailed privacy text is supplied as a key and rendered by
                            // ProfileInfoText.
                            ProfileInfoText("profile.privacy.desc_detailed")
                        }
                    }
                    "terms-policy" -> ProfileSubviewPage(title = "profile.privacy.title", backLabel = "profile.privacy.title", onBack = { profileRoute.value = "privacy" }, fullScroll = true) {
                        // This page uses the same layout as the privacy policy page and differs
                        // only in which text key it shows.
                        ProfileInfoCard {
                            // The terms body key is the only content on this page.
                            ProfileInfoText("profile.legal.terms.body")
                        }
                    }
                    "marketing-policy" -> ProfileSubviewPage(title = "profile.privacy.title", backLabel = "profile.privacy.title", onBack = { profileRoute.value = "privacy" }, fullScroll = true) {
                        // The marketing policy page follows the same title, back target and scroll
                        // settings as the other two policy pages.
                        ProfileInfoCard {
                            // The marketing body key is the only content on this page.
                            ProfileInfoText("profile.legal.marketing.body")
                        }
                    }
                }
            }
// Pull-to-refresh indicator, hidden on the privacy page.
            if (profileRoute.value != "privacy") {
                // The spinner shows while either the general refresh or the billing load is
                // running. It is drawn after the page content in the Box, so it overlays the page,
                // centred at the top.
                PullRefreshIndicator(
                    refreshing = isRefreshing || billingLoading,
                    state = pullRefreshState,
                    modifier = Modifier.align(Alignment.TopCenter),
                    contentColor = action,
                )
            }
        }
    }

}
