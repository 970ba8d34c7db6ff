/*
 * Compose pages for the profile area: a start page, settings, subscription, payment history,
 * notification inbox and password change. Each page draws only what its caller passes in and
 * reports taps through callbacks. The one exception is BillingInvoicesPage, which writes the
 * caller-owned selectedId state to expand a single payment. Texts come from Android string
 * resources or from the keyed map below through t(), which returns the key itself when the map has
 * no entry for it. Most pages share one layout: a full-size column that scrolls vertically, with
 * 16 dp side padding and 20 dp top and bottom padding.
 */
package com.rentador.android.ui.screens.profile

import android.content.Context
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.outlined.Chat
import androidx.compose.material.icons.outlined.Email
import androidx.compose.material.icons.outlined.NotificationsNone
import androidx.compose.material.icons.outlined.Policy
import androidx.compose.material.icons.outlined.Settings
import androidx.compose.material.icons.outlined.Share
import androidx.compose.material.icons.outlined.WorkspacePremium
import androidx.compose.material3.Button
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.rentador.android.R
import com.rentador.android.billing.subscriptionDateLabel
import com.rentador.android.data.model.BillingSubscription
import com.rentador.android.data.model.BillingTransaction
import com.rentador.android.data.model.NotificationInboxItem
import com.rentador.android.data.model.User
import com.rentador.android.ui.theme.AppWhite
import com.rentador.android.ui.theme.appMuted
import com.rentador.android.ui.theme.espresso
import com.rentador.android.ui.theme.success

/** Features a subscription plan can include, listed on the premium page. */
internal enum class SubscriptionFeatureUi {
    BASIC_SEARCH,
    SAVED,
    ADVANCED_SEARCH,
    NOTIFICATIONS,
    IMPORT,
    VALUATION,
    TEXT_AI,
    PHOTO_AI,
    MARKET_TRENDS,
    AI_LEVEL,
}

/** Texts of the keyed profile pages. */
private val profileTexts: Map<String, String> by lazy {
    // The map is built on the first t() call, not at class load. The privacy and terms entries
    // join their sections as title, newline, body, with a blank line between sections. Two
    // sections A and B give "A.title\nA.body\n\nB.title\nB.body". With mapOf, a key listed twice
    // keeps its last value.
    mapOf(
        "common.home" to "Home",
        "profile.profile_title" to "Profile",
        "profile.subviews.back.profile" to "Back to profile",
        "profile.premium.title" to "Premium",
        "profile.premium.desc" to "Included in your plan",
        "profile.premium.feature.basic_search" to "Offer search",
        "profile.premium.feature.saved" to "Saved searches",
        "profile.premium.feature.advanced_search" to "Advanced search and filters",
        "profile.premium.feature.notifications" to "Alerts for new offers and requests",
        "profile.premium.feature.import" to "Offer import",
        "profile.premium.feature.valuation" to "Price valuation",
        "profile.premium.feature.text_ai" to "Text recognition of listings",
        "profile.premium.feature.photo_ai" to "Photo recognition of listings",
        "profile.premium.feature.market_trends" to "Market trends",
        "profile.premium.feature.ai_level" to "Full assistant level",
        "profile.referral.title" to "Invite dealers",
        "profile.referral.desc" to "Share your code with other dealers",
        "profile.referral.copy_code" to "Copy code",
        "profile.referral.copied" to "Copied",
        "profile.privacy.title" to "Privacy",
        "profile.privacy.desc_detailed" to privacyPolicySections.joinToString("\n\n") { it.title + "\n" + it.body },
        "profile.legal.terms.body" to profileTermsSections.joinToString("\n\n") { it.title + "\n" + it.body },
        "profile.legal.marketing.body" to "We send news and offers about the marketplace only to dealers who " +
            "agreed to receive them. You can stop them at any time in the notification settings or with " +
            "the link in each message.",
    )
}

/** The text for a profile text key; any other string is returned as it is. */
internal fun String.t(): String = profileTexts[this] ?: this

/** Start page: who is signed in, the subscription state and links to the other pages. */
@Composable
internal fun ProfileHomePage(
    initials: String,
    user: User?,
    subscription: BillingSubscription?,
    billingError: String?,
    subscriptionInfo: SubscriptionUiInfo,
    uiLocale: String,
    onLogout: () -> Unit,
    onRetryBilling: () -> Unit,
    onOpenPremium: () -> Unit,
    onOpenSubscription: () -> Unit,
    onOpenReferral: () -> Unit,
    onOpenNotifications: () -> Unit,
    onOpenSettings: () -> Unit,
    onOpenPrivacy: () -> Unit,
) {
    // verticalScroll comes before padding, so the padding belongs to the scrolled content and
    // scrolls with it rather than staying fixed around the viewport.
    Column(
        modifier = Modifier
            .fillMaxSize()
            .verticalScroll(rememberScrollState())
            .padding(horizontal = 16.dp, vertical = 20.dp),
        verticalArrangement = Arrangement.spacedBy(16.dp),
    ) {
        Row(horizontalArrangement = Arrangement.spacedBy(14.dp), verticalAlignment = Alignment.CenterVertically) {
            // A 56 dp circle in the espresso colour shows the initials string exactly as the
            // caller passes it; this page does not derive it from user.
            Box(
                modifier = Modifier
                    .size(56.dp)
                    .background(espresso, CircleShape),
                contentAlignment = Alignment.Center,
            ) {
                Text(text = initials, color = AppWhite, style = MaterialTheme.typography.titleMedium, fontWeight = FontWeight.Bold)
            }
            Column(verticalArrangement = Arrangement.spacedBy(2.dp)) {
                // When resolveUserDisplayName yields null, the name line falls back to the
                // profile_unknown_user resource string, so this line always shows some text.
                Text(
                    text = resolveUserDisplayName(user) ?: stringResource(R.string.profile_unknown_user),
                    style = MaterialTheme.typography.titleMedium,
                    fontWeight = FontWeight.SemiBold,
                )
                // The email line is drawn only when both user and its email are non-null;
                // otherwise the name stands alone in the column.
                user?.email?.let { Text(text = it, style = MaterialTheme.typography.bodySmall, color = appMuted) }
            }
        }
        ProfileInfoCard {
            // The value joins the non-null labels with a newline, and the remaining-days label
            // wins over the expiry label. Status "Active" with remaining "12 days" and an expiry
            // date gives "Active\n12 days". When both day labels are null, only the status
            // remains.
            ProfileInfoRow(
                icon = Icons.Outlined.WorkspacePremium,
                label = stringResource(R.string.profile_subscription_title),
                value = listOfNotNull(
                    subscriptionInfo.statusLabel,
                    subscriptionInfo.remainingDaysLabel ?: subscriptionInfo.expiresAtLabel,
                ).joinToString("\n"),
            )
            // The error and its retry button appear only when no subscription is loaded and the
            // error is non-blank. Once a subscription exists, a billing error is not shown on this
            // card.
            if (subscription == null && !billingError.isNullOrBlank()) {
                Text(
                    text = billingError,
                    modifier = Modifier.padding(horizontal = 12.dp),
                    color = MaterialTheme.colorScheme.error,
                    style = MaterialTheme.typography.bodySmall,
                )
                TextButton(onClick = onRetryBilling, modifier = Modifier.padding(horizontal = 12.dp)) {
                    with(RetryButtonLabel) { invoke() }
                }
            }
        }
        // Dividers sit only between rows, so the group has no line above the first row or below
        // the last. Premium, referral and privacy titles go through t(); the others use string
        // resources.
        ProfileNavigationGroup {
            ProfileNavigationRow(title = "profile.premium.title".t(), icon = Icons.Outlined.WorkspacePremium, onClick = onOpenPremium)
            HorizontalDivider(color = MaterialTheme.colorScheme.outline)
            ProfileNavigationRow(
                title = stringResource(R.string.profile_subscription_title),
                icon = Icons.Outlined.WorkspacePremium,
                onClick = onOpenSubscription,
            )
            HorizontalDivider(color = MaterialTheme.colorScheme.outline)
            ProfileNavigationRow(title = "profile.referral.title".t(), icon = Icons.Outlined.Share, onClick = onOpenReferral)
            HorizontalDivider(color = MaterialTheme.colorScheme.outline)
            ProfileNavigationRow(
                title = stringResource(R.string.profile_notifications_title),
                icon = Icons.Outlined.NotificationsNone,
                onClick = onOpenNotifications,
            )
            HorizontalDivider(color = MaterialTheme.colorScheme.outline)
            // The language row shows profileNativeLanguage(uiLocale) as its extra value, so it
            // reflects the locale the caller passes, not one this page reads itself.
            ProfileNavigationRow(
                title = stringResource(R.string.profile_language_title),
                icon = Icons.Outlined.Settings,
                extraValue = profileNativeLanguage(uiLocale),
                onClick = onOpenSettings,
            )
            HorizontalDivider(color = MaterialTheme.colorScheme.outline)
            ProfileNavigationRow(title = "profile.privacy.title".t(), icon = Icons.Outlined.Policy, onClick = onOpenPrivacy)
        }
        // heightIn(min = 48.dp) keeps at least a 48 dp touch target while still letting the button
        // grow for a larger font scale.
        OutlinedButton(
            onClick = onLogout,
            modifier = Modifier
                .fillMaxWidth()
                .heightIn(min = 48.dp),
        ) { Text(stringResource(R.string.profile_logout_button)) }
    }
}

/** Settings: the app language and the support contacts. */
@Composable
internal fun ProfileSettingsPage(
    currentLanguage: String,
    canRequestAppReview: Boolean,
    configuredSupportEmail: String,
    configuredWhatsAppUrl: String,
    onSelectLanguage: (String) -> Unit,
    onContactSupport: (String) -> Unit,
) {
    Column(
        modifier = Modifier
            .fillMaxSize()
            .verticalScroll(rememberScrollState())
            .padding(horizontal = 16.dp, vertical = 20.dp),
        verticalArrangement = Arrangement.spacedBy(16.dp),
    ) {
        // Picking a language only calls onSelectLanguage. The highlighted choice changes only when
        // the caller passes a new currentLanguage on the next composition.
        ProfileLanguageChoices(selected = currentLanguage, onChangeLanguage = onSelectLanguage)
        ProfileSectionLabel(stringResource(R.string.profile_support_title))
        Text(
            text = stringResource(R.string.profile_support_subtitle),
            style = MaterialTheme.typography.bodySmall,
            color = appMuted,
        )
        ProfileNavigationGroup {
            // Each support row appears only when its configured value is non-blank; when both are
            // blank, the group renders empty. The callback receives the literal channel tag
            // "email" or "whatsapp", and the caller must recognise exactly these strings.
            if (configuredSupportEmail.isNotBlank()) {
                ProfileNavigationRow(
                    title = stringResource(R.string.profile_support_email_button),
                    icon = Icons.Outlined.Email,
                    extraValue = configuredSupportEmail,
                    onClick = { onContactSupport("email") },
                )
            }
            if (configuredWhatsAppUrl.isNotBlank()) {
                ProfileNavigationRow(
                    title = stringResource(R.string.profile_support_whatsapp_button),
                    icon = Icons.AutoMirrored.Outlined.Chat,
                    onClick = { onContactSupport("whatsapp") },
                )
            }
        }
    }
}

/** Subscription state with a USDT pay button for dealers who can pay themselves. */
@Composable
internal fun ProfileSubscriptionPage(
    subscription: BillingSubscription?,
    billingError: String?,
    subscriptionInfo: SubscriptionUiInfo,
    canSelfService: Boolean,
    billingActionLoading: Boolean,
    onClearBillingCloseState: () -> Unit,
    onPaySubscriptionUsdt: () -> Unit,
    context: Context,
    onRefreshBilling: () -> Unit,
    backLabel: String,
) {
    Column(
        modifier = Modifier
            .fillMaxSize()
            .verticalScroll(rememberScrollState())
            .padding(horizontal = 16.dp, vertical = 20.dp),
        verticalArrangement = Arrangement.spacedBy(12.dp),
    ) {
        // backLabel goes through t(): a key found in the map shows its text, and any other string
        // is shown as given.
        Text(text = backLabel.t(), style = MaterialTheme.typography.labelLarge, color = appMuted)
        ProfileInfoCard {
            ProfileInfoRow(
                icon = Icons.Outlined.WorkspacePremium,
                label = stringResource(R.string.profile_subscription_title),
                value = subscriptionInfo.statusLabel,
            )
            // The plan row appears only when the subscription has a planCode. The expiry line
            // after it uses expiresAt, falling back to currentPeriodEnd, and formats it with
            // subscriptionDateLabel in the first locale of the configuration's locale list.
            subscription?.planCode?.let { ProfileInfoRow(label = stringResource(R.string.profile_plan_label), value = it) }
            (subscription?.expiresAt ?: subscription?.currentPeriodEnd)?.let { raw ->
                ProfileInfoText(
                    stringResource(
                        R.string.profile_subscription_expires_at,
                        subscriptionDateLabel(raw, context.resources.configuration.locales[0]),
                    ),
                )
            }
            // Unlike the start page, this card shows the expiry date and the remaining days
            // together rather than choosing one.
            subscriptionInfo.remainingDaysLabel?.let { ProfileInfoText(it) }
        }
        // Here the error and retry show whenever the error is non-blank, even if a subscription is
        // loaded. Retry calls onRefreshBilling.
        if (!billingError.isNullOrBlank()) {
            Text(text = billingError, color = MaterialTheme.colorScheme.error, style = MaterialTheme.typography.bodySmall)
            OutlinedButton(onClick = onRefreshBilling, modifier = Modifier.heightIn(min = 48.dp)) {
                with(RetryButtonLabel) { invoke() }
            }
        }
        // The pay button appears only for self-service dealers and is disabled while a billing
        // action runs, so it cannot start a second payment. A tap calls onClearBillingCloseState
        // before onPaySubscriptionUsdt, in that fixed order.
        if (canSelfService) {
            Button(
                onClick = {
                    onClearBillingCloseState()
                    onPaySubscriptionUsdt()
                },
                enabled = !billingActionLoading,
                modifier = Modifier
                    .fillMaxWidth()
                    .heightIn(min = 48.dp),
            ) { PayUsdtButtonLabel(billingActionLoading) }
        }
    }
}

/** Payment list; a tapped payment opens its details below it. */
@Composable
internal fun BillingInvoicesPage(
    items: List<BillingTransaction>,
    isLoading: Boolean,
    errorText: String?,
    selectedId: MutableState<String?>,
    hasMore: Boolean,
    onLoadMore: () -> Unit,
    onOpenInvoiceUrl: (String) -> Unit,
) {
    // Transactions are drawn in list order, each followed by its details when selected, then any
    // error, then either a spinner or the load-more button.
    Column(
        modifier = Modifier
            .fillMaxSize()
            .verticalScroll(rememberScrollState())
            .padding(horizontal = 16.dp, vertical = 20.dp),
        verticalArrangement = Arrangement.spacedBy(10.dp),
    ) {
        Text(
            text = stringResource(R.string.profile_invoices_title),
            style = MaterialTheme.typography.titleLarge,
            fontWeight = FontWeight.SemiBold,
        )
        // The empty state needs all three conditions. During a first load only the spinner shows,
        // and after a failed load only the error text shows, so the empty message never
        // contradicts either.
        if (items.isEmpty() && !isLoading && errorText.isNullOrBlank()) {
            ProfileEmptyState(
                title = stringResource(R.string.profile_screen_emptyhistory),
                body = stringResource(R.string.profile_screen_emptyhistorybody),
            )
        }
        // A tap toggles selection: with "a" selected, tapping "a" sets null and collapses it,
        // while tapping "b" sets "b". Only one id is held at a time, so at most one id's details
        // are open. Rows that share an id expand together.
        items.forEach { transaction ->
            ProfileHistoryRow(
                transaction = transaction,
                onClick = {
                    selectedId.value = if (selectedId.value == transaction.id) null else transaction.id
                },
            )
            // The details are placed directly after their own row, inside the same loop, so they
            // open in place rather than at the end of the list.
            if (selectedId.value == transaction.id) {
                ProfilePaymentDetails(transaction = transaction, onOpenUsdtInvoice = onOpenInvoiceUrl)
            }
        }
        if (!errorText.isNullOrBlank()) {
            Text(text = errorText, color = MaterialTheme.colorScheme.error, style = MaterialTheme.typography.bodySmall)
        }
        // While loading, the spinner replaces the load-more button. onLoadMore is therefore
        // reachable only when loading is finished and hasMore is true.
        if (isLoading) {
            CircularProgressIndicator(modifier = Modifier.align(Alignment.CenterHorizontally))
        } else if (hasMore) {
            OutlinedButton(
                onClick = onLoadMore,
                modifier = Modifier
                    .fillMaxWidth()
                    .heightIn(min = 48.dp),
            ) { Text(stringResource(R.string.profile_screen_loadmore)) }
        }
    }
}

/** Notification inbox with unread count, "mark all read", and open / delete on each entry. */
@Composable
internal fun ProfileNotificationsPage(
    unreadCount: Int,
    actionLoading: Boolean,
    errorText: String?,
    items: List<NotificationInboxItem>,
    loading: Boolean,
    onOpenNotification: (NotificationInboxItem) -> Unit,
    onMarkAllRead: () -> Unit,
    onDeleteNotification: (String) -> Unit,
) {
    Column(
        modifier = Modifier
            .fillMaxSize()
            .verticalScroll(rememberScrollState())
            .padding(horizontal = 16.dp, vertical = 20.dp),
        verticalArrangement = Arrangement.spacedBy(10.dp),
    ) {
        // weight(1f) lets the title column take the leftover width, which keeps the mark-all-read
        // button at the row's end.
        Row(modifier = Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
            Column(modifier = Modifier.weight(1f)) {
                Text(
                    text = stringResource(R.string.profile_notifications_title),
                    style = MaterialTheme.typography.titleLarge,
                    fontWeight = FontWeight.SemiBold,
                )
                // The count is appended after ": " to the resource text, so a resource "Unread"
                // with a count of 3 reads "Unread: 3".
                Text(
                    text = stringResource(R.string.profile_notifications_unread_count) + ": " + unreadCount,
                    style = MaterialTheme.typography.bodySmall,
                    color = appMuted,
                )
            }
            // Mark all read is enabled only when there is something unread and no other inbox
            // action is running.
            TextButton(onClick = onMarkAllRead, enabled = unreadCount > 0 && !actionLoading) {
                with(MarkAllReadButtonLabel) { invoke() }
            }
        }
        if (!errorText.isNullOrBlank()) {
            Text(text = errorText, color = MaterialTheme.colorScheme.error, style = MaterialTheme.typography.bodySmall)
        }
        // This branch runs only for an empty list with no error: a spinner while loading,
        // otherwise the empty state. When items exist, a running load shows no spinner.
        if (items.isEmpty() && errorText.isNullOrBlank()) {
            if (loading) {
                CircularProgressIndicator(modifier = Modifier.align(Alignment.CenterHorizontally))
            } else {
                ProfileEmptyState(
                    title = stringResource(R.string.profile_notifications_title),
                    body = stringResource(R.string.profile_notifications_empty),
                )
            }
        }
        // The cards themselves stay enabled, so taps during a running action are dropped here, not
        // queued. Delete passes only the item's id, while open passes the whole item.
        items.forEach { item ->
            NotificationInboxCard(
                notification = item,
                onOpen = { if (!actionLoading) onOpenNotification(item) },
                onDismiss = { if (!actionLoading) onDeleteNotification(item.id) },
            )
        }
    }
}

/** The password fields with their messages; the fields and toggles report to the caller. */
@Composable
internal fun PasswordChangePage(
    errorMessage: String,
    successMessage: String,
    saving: Boolean,
    currentPassword: String,
    onCurrentPasswordChange: (String) -> Unit,
    currentPasswordVisible: Boolean,
    onToggleCurrentPasswordVisibility: () -> Unit,
    newPassword: String,
    onNewPasswordChange: (String) -> Unit,
    newPasswordVisible: Boolean,
    onToggleNewPasswordVisibility: () -> Unit,
    confirmPassword: String,
    onConfirmPasswordChange: (String) -> Unit,
    confirmPasswordVisible: Boolean,
    onToggleConfirmPasswordVisibility: () -> Unit,
    onSubmit: () -> Unit,
    onBack: () -> Unit,
) {
    // The page sits inside ProfileSubviewPage with full scrolling, and its back label is given as
    // a text key rather than a resolved string.
    ProfileSubviewPage(
        title = stringResource(R.string.profile_change_password_button),
        backLabel = "profile.profile_title",
        onBack = onBack,
        fullScroll = true,
    ) {
        Text(
            text = stringResource(R.string.profile_screen_passwordhint),
            style = MaterialTheme.typography.bodySmall,
            color = appMuted,
        )
        // All three fields are controlled by the caller. Their values and visibility flags come in
        // as parameters, changes go out through callbacks, and the fields are disabled while
        // saving.
        ProfilePasswordField(
            label = stringResource(R.string.profile_current_password_label),
            value = currentPassword,
            onValueChange = onCurrentPasswordChange,
            visible = currentPasswordVisible,
            onToggleVisible = onToggleCurrentPasswordVisibility,
            enabled = !saving,
        )
        ProfilePasswordField(
            label = stringResource(R.string.profile_new_password_label),
            value = newPassword,
            onValueChange = onNewPasswordChange,
            visible = newPasswordVisible,
            onToggleVisible = onToggleNewPasswordVisibility,
            enabled = !saving,
        )
        ProfilePasswordField(
            label = stringResource(R.string.profile_confirm_new_password_label),
            value = confirmPassword,
            onValueChange = onConfirmPasswordChange,
            visible = confirmPasswordVisible,
            onToggleVisible = onToggleConfirmPasswordVisibility,
            enabled = !saving,
        )
        // The updating note depends only on saving, so it can appear alongside an error or success
        // message if the caller leaves one set.
        if (saving) {
            Text(text = stringResource(R.string.profile_change_password_updating), color = appMuted)
        }
        // The error and success texts are checked independently. Both show if the caller passes
        // both non-blank, and clearing them is the caller's job.
        if (errorMessage.isNotBlank()) {
            Text(text = errorMessage, color = MaterialTheme.colorScheme.error, style = MaterialTheme.typography.bodySmall)
        }
        if (successMessage.isNotBlank()) {
            Text(text = successMessage, color = success, style = MaterialTheme.typography.bodySmall)
        }
        // Submit is disabled while saving, so onSubmit cannot fire twice for one request. The
        // button content comes from PasswordChangeButtonContent, which receives the saving flag.
        Button(
            onClick = onSubmit,
            enabled = !saving,
            modifier = Modifier
                .fillMaxWidth()
                .heightIn(min = 48.dp),
            content = PasswordChangeButtonContent(saving),
        )
    }
}
