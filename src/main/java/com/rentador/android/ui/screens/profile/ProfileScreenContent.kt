/*
 * Renders the profile area as one screen whose content is chosen by the string held in
 * profileRoute. The "privacy" route shows a full-size document on its own, and every other listed
 * route fills one scrolling LazyColumn with that section's items. The class only chooses which
 * items to emit. It forwards to each section composable the subset of constructor values, shared
 * state holders and callbacks that the section takes. Reading profileRoute.value inside invoke
 * ties the composition to that state, so assigning a new route string redraws the screen with the
 * matching section.
 */
package com.rentador.android.ui.screens.profile

import android.content.Context
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.imePadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material3.ButtonColors
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.ClipboardManager
import androidx.compose.ui.unit.dp
import com.rentador.android.data.model.BillingPlanInfo
import com.rentador.android.data.model.BillingRenewalReminder
import com.rentador.android.data.model.BillingSubscription
import com.rentador.android.data.model.BillingTransaction
import com.rentador.android.data.model.BillingUsdtPendingConflictData
import com.rentador.android.data.model.NotificationInboxItem
import com.rentador.android.data.model.User

/**
 * Constructor values are read only inside invoke. The MutableState and MutableIntState fields are
 * object references, so a section that writes one changes the same state the caller holds. Plain
 * values and lists stay fixed for the life of this instance.
 */
internal class ProfileScreenContent(
    private val profileRoute: MutableState<String>,
    private val initials: String,
    private val currentUser: User?,
    private val billingSubscription: BillingSubscription?,
    private val billingError: String?,
    private val subscriptionInfo: SubscriptionUiInfo,
    private val billingLoading: Boolean,
    private val normalizedLanguage: String,
    private val onLogout: () -> Unit,
    private val onRefreshBilling: () -> Unit,
    private val showRenewalReminder: Boolean,
    private val renewalReminder: BillingRenewalReminder?,
    private val dismissedRenewalReminderKey: MutableState<String?>,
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
    private val billingInfo: String,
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
    private val selectedPaymentId: MutableState<String?>,
    private val billingHistoryMore: Boolean,
    private val onLoadMoreBillingHistory: () -> Unit,
    private val purchasesEnabled: Boolean,
    private val storeRefreshKey: MutableIntState,
) {
    // Declared as an operator so an instance is called like a composable function. Each branch
    // below emits a small, fixed set of items, except the notifications and history lists, which
    // add one item per entry.
    @Composable
    operator fun invoke() {
        // Privacy is checked before the list is built, so the document fills the whole area with
        // only a 20dp top inset. It does not get the list's 16dp side padding or the 18dp item
        // spacing.
        if (profileRoute.value == "privacy") {
            ProfilePrivacyDocument(
                modifier =
                Modifier
                    .fillMaxSize()
                    .padding(top = 20.dp),
            )
            // Without this return the LazyColumn below would also be composed. No branch matches
            // "privacy", so it would add an empty full-size list next to the document.
            return
        }

        // imePadding adds the open keyboard's height as bottom padding, so the lowest items, such
        // as the password fields, can still be scrolled into view above it.
        LazyColumn(
            modifier =
            Modifier
                .fillMaxSize()
                .imePadding(),
            contentPadding = PaddingValues(horizontal = 16.dp, vertical = 20.dp),
            verticalArrangement = Arrangement.spacedBy(18.dp),
        ) {
            // The when has no else branch, so any route string not listed here adds no items and
            // leaves a blank, padded list.
            when (profileRoute.value) {
                "profile" -> {
                    item {
                        // The header gets both the raw billingSubscription and billingError and
                        // the derived subscriptionInfo, together with the loading flag.
                        ProfileHeaderItem(
                            initials = initials,
                            currentUser = currentUser,
                            billingSubscription = billingSubscription,
                            billingError = billingError,
                            subscriptionInfo = subscriptionInfo,
                            billingLoading = billingLoading,
                        )
                    }
                    item {
                        // This item and the one below get the profileRoute state object itself,
                        // not its current string, like the other items that take profileRoute.
                        ProfileSectionLinksItem(
                            profileRoute = profileRoute,
                            currentUser = currentUser,
                        )
                    }
                    item {
                        LanguageSupportAboutLinksItem(
                            normalizedLanguage = normalizedLanguage,
                            profileRoute = profileRoute,
                        )
                    }
                }

                "account" -> {
                    item {
                        // Only the account information item reads currentUser. Security and
                        // deletion get the route state, and logout gets only its callback.
                        AccountInformationItem(
                            currentUser = currentUser,
                        )
                    }
                    item {
                        AccountSecurityItem(
                            profileRoute = profileRoute,
                        )
                    }
                    item {
                        DeleteAccountItem(
                            profileRoute = profileRoute,
                        )
                    }
                    item {
                        LogoutItem(
                            onLogout = onLogout,
                        )
                    }
                }

                "subscription" -> {
                    // Without purchases only the store refresh card is shown.
                    if (!purchasesEnabled) {
                        item {
                            // storeRefreshKey is passed as the MutableIntState object, so the
                            // store card shares that counter with the caller.
                            StorePurchaseItem(
                                storeRefreshKey = storeRefreshKey,
                            )
                        }
                    } else {
                        // The order of these checks sets precedence when no subscription is
                        // loaded: a nonblank error wins over loading. For example, a null
                        // subscription, billingError "timeout" and billingLoading true show only
                        // BillingLoadErrorItem. Once a subscription is present, neither error nor
                        // loading hides the card; both values are passed into SubscriptionCardItem
                        // instead.
                        if (billingSubscription == null && !billingError.isNullOrBlank()) {
                            item {
                                BillingLoadErrorItem(
                                    onRefreshBilling = onRefreshBilling,
                                )
                            }
                        } else if (billingSubscription == null && billingLoading) {
                            // Reached only when the subscription is null, billingError is null or
                            // blank, and billingLoading is true.
                            item {
                                SubscriptionLoadingItem()
                            }
                        } else {
                            // Also reached when the subscription is null, nothing is loading and
                            // there is no error. The card then relies on subscriptionInfo and the
                            // derived labels such as planName, renewalPrice and autoRenewLabel.
                            item {
                                SubscriptionCardItem(
                                    subscriptionInfo = subscriptionInfo,
                                    showRenewalReminder = showRenewalReminder,
                                    renewalReminder = renewalReminder,
                                    billingPlans = billingPlans,
                                    billingSelectedPlan = billingSelectedPlan,
                                    onSelectBillingPlan = onSelectBillingPlan,
                                    planName = planName,
                                    renewalPrice = renewalPrice,
                                    autoRenewLabel = autoRenewLabel,
                                    billingPendingUsdtConflict = billingPendingUsdtConflict,
                                    canStripePay = canStripePay,
                                    billingActionLoading = billingActionLoading,
                                    onClearBillingState = onClearBillingState,
                                    onPaySubscriptionStripe = onPaySubscriptionStripe,
                                    signalPrimaryButtonColors = signalPrimaryButtonColors,
                                    canUsdtPay = canUsdtPay,
                                    onPaySubscriptionUsdt = onPaySubscriptionUsdt,
                                    signalOutlineButtonColors = signalOutlineButtonColors,
                                    stripePortalManageable = stripePortalManageable,
                                    onOpenSubscriptionManagement = onOpenSubscriptionManagement,
                                    canPay = canPay,
                                    billingLoading = billingLoading,
                                    billingError = billingError,
                                    billingInfo = billingInfo,
                                    dismissedRenewalReminderKey = dismissedRenewalReminderKey,
                                    renewalReminderKey = renewalReminderKey,
                                    onOpenUsdtInvoiceFromTransaction = onOpenUsdtInvoiceFromTransaction,
                                    onCancelPendingUsdtInvoiceConflict = onCancelPendingUsdtInvoiceConflict,
                                )
                            }
                        }
                    }
                    // This link sits outside the purchasesEnabled branch, so it follows the store
                    // card too. Every subscription view ends with it.
                    item {
                        BillingHistoryLinkItem(
                            profileRoute = profileRoute,
                        )
                    }
                }

                "deletion" -> {
                    item {
                        // The deletion form takes no arguments, so anything it shows comes from
                        // inside that composable.
                        AccountDeletionFormItem()
                    }
                }

                "password" -> {
                    item {
                        // Each field's text and visibility toggle are separate MutableState
                        // holders owned by the caller, so typed input survives recompositions of
                        // this screen. Loading, error and success arrive as plain values.
                        // onChangePassword takes two strings.
                        PasswordChangeItem(
                            currentPassword = currentPassword,
                            localPasswordError = localPasswordError,
                            onClearPasswordChangeState = onClearPasswordChangeState,
                            showCurrentPassword = showCurrentPassword,
                            passwordChangeLoading = passwordChangeLoading,
                            newPassword = newPassword,
                            showNewPassword = showNewPassword,
                            confirmPassword = confirmPassword,
                            showConfirmPassword = showConfirmPassword,
                            passwordChangeError = passwordChangeError,
                            passwordChangeSuccess = passwordChangeSuccess,
                            context = context,
                            onChangePassword = onChangePassword,
                        )
                    }
                }

                "referral" -> {
                    item {
                        // The referral card gets the clipboard manager and context along with the
                        // shared referralCopiedMessage state, which it can read or write in place.
                        ReferralCardItem(
                            currentUser = currentUser,
                            clipboardManager = clipboardManager,
                            referralCopiedMessage = referralCopiedMessage,
                            context = context,
                        )
                    }
                }

                "support" -> {
                    item {
                        // The support header takes no arguments. supportEmail is passed to both
                        // the contact buttons and the contact lines below it.
                        LazyColumnSupportHeader()
                    }
                    item {
                        // The buttons also get the context and the WhatsApp URL. The contact lines
                        // item gets only the email.
                        SupportContactButtonsItem(
                            supportEmail = supportEmail,
                            context = context,
                            supportWhatsAppUrl = supportWhatsAppUrl,
                        )
                    }
                    item {
                        SupportContactLinesItem(
                            supportEmail = supportEmail,
                        )
                    }
                }

                "notifications" -> {
                    item {
                        // The header is always the first item in this route, whether the inbox is
                        // loading, empty or failed.
                        NotificationsHeaderItem(
                            notificationsUnreadCount = notificationsUnreadCount,
                            onMarkAllNotificationsRead = onMarkAllNotificationsRead,
                            notificationsActionLoading = notificationsActionLoading,
                        )
                    }
                    // The error item is added whenever the error text is nonblank, even if older
                    // notifications are still listed below it.
                    if (!notificationsError.isNullOrBlank()) {
                        item {
                            NotificationsErrorItem(
                                notificationsError = notificationsError,
                            )
                        }
                    }
                    // The placeholder needs both an empty list and no error, so it never appears
                    // next to the error item. For example, an empty list with a blank error and
                    // notificationsLoading true gives header, placeholder and then the reference
                    // alerts item.
                    if (notificationItems.isEmpty() && notificationsError.isNullOrBlank()) {
                        item {
                            NotificationsEmptyOrLoadingItem(
                                notificationsLoading = notificationsLoading,
                            )
                        }
                    }
                    // Rows are keyed by notification id, so a row keeps its composed state when
                    // items above it are removed. Compose rejects duplicate keys in one
                    // LazyColumn. Ids must therefore be unique within notificationItems and must
                    // differ from the fixed "reference-alerts" key below.
                    items(
                        count = notificationItems.size,
                        key = { index -> notificationItems[index].id },
                        itemContent = { index ->
                            val item = notificationItems[index]
                            NotificationItem(
                                item = item,
                                notificationsActionLoading = notificationsActionLoading,
                                profileRoute = profileRoute,
                                onOpenNotification = onOpenNotification,
                                onDismissNotification = onDismissNotification,
                            )
                        },
                    )
                    // Keyed, so the section (and a dialog open in it) stays when the inbox above it changes length.
                    item(key = "reference-alerts") { ReferenceAlertContent() }
                }

                "about" -> {
                    item {
                        // The about item gets the route state object, like the other items that
                        // take profileRoute.
                        AboutItem(
                            profileRoute = profileRoute,
                        )
                    }
                }

                "language" -> {
                    item {
                        // The language choices get the current normalized code and the callback
                        // that takes the chosen code as a string.
                        LanguageChoicesItem(
                            normalizedLanguage = normalizedLanguage,
                            onChangeLanguage = onChangeLanguage,
                        )
                    }
                }

                "payment" -> {
                    item {
                        // The payment details item gets the whole transaction list plus the
                        // selectedPaymentId state rather than one transaction. Which entry it
                        // shows therefore depends on that shared id.
                        PaymentDetailsItem(
                            billingTransactions = billingTransactions,
                            selectedPaymentId = selectedPaymentId,
                            onOpenUsdtInvoiceFromTransaction = onOpenUsdtInvoiceFromTransaction,
                        )
                    }
                }

                "history" -> {
                    // The empty state is added only when no transactions are loaded. It receives
                    // both loading flags and the history error, so it covers the first-load,
                    // failed and truly empty cases.
                    if (billingTransactions.isEmpty()) {
                        item {
                            BillingHistoryEmptyStateItem(
                                billingLoading = billingLoading,
                                billingHistoryLoading = billingHistoryLoading,
                                billingHistoryError = billingHistoryError,
                                onRefreshBilling = onRefreshBilling,
                            )
                        }
                    }
                    // Transactions are keyed by id under the same uniqueness rule as the
                    // notification rows. Each row gets selectedPaymentId and the route state,
                    // which are the same state objects the payment route reads.
                    items(
                        count = billingTransactions.size,
                        key = { index -> billingTransactions[index].id },
                        itemContent = { index ->
                            val item = billingTransactions[index]
                            TransactionItem(
                                item = item,
                                selectedPaymentId = selectedPaymentId,
                                profileRoute = profileRoute,
                            )
                        },
                    )
                    // This check requires a non-empty list, the opposite of the empty-state check.
                    // A history error therefore reaches exactly one of the two items. For example,
                    // ten rows with error "offline" show the rows and then this item, while zero
                    // rows pass the error to the empty state instead.
                    if (billingTransactions.isNotEmpty() && !billingHistoryError.isNullOrBlank()) {
                        item {
                            BillingHistoryErrorItem(
                                billingHistoryError = billingHistoryError,
                            )
                        }
                    }
                    // Added after the rows and any error whenever more history is reported. It
                    // gets billingHistoryLoading so it can reflect a page request already in
                    // flight.
                    if (billingHistoryMore) {
                        item {
                            LoadMoreBillingHistoryItem(
                                billingHistoryLoading = billingHistoryLoading,
                                onLoadMoreBillingHistory = onLoadMoreBillingHistory,
                            )
                        }
                    }
                }
            }
        }
    }
}
