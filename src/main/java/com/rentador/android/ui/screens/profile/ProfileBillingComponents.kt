/*
 * Turns billing data from the server into text and Compose pieces for the profile's subscription
 * and payment screens. Small formatters convert amounts, dates, status codes and provider codes
 * into display strings, and the composables below call them, so a status or provider added there
 * changes every place that shows it. Most composables draw their own cards and rows. The renewal
 * banner and the subscription card body only pass their arguments on to other content builders.
 * The dismissed-reminder key is one MutableState handed through unchanged to both builders, so
 * both see the same state.
 */
package com.rentador.android.ui.screens.profile

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.selection.selectable
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.ButtonColors
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.RadioButton
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.rentador.android.R
import com.rentador.android.billing.subscriptionDateLabel
import com.rentador.android.data.model.BillingPlanInfo
import com.rentador.android.data.model.BillingRenewalReminder
import com.rentador.android.data.model.BillingTransaction
import com.rentador.android.data.model.BillingUsdtPendingConflictData
import com.rentador.android.data.model.BillingUsdtInvoiceData
import com.rentador.android.ui.theme.AppWhite
import com.rentador.android.ui.theme.appMuted
import com.rentador.android.ui.theme.statusWarningBg
import com.rentador.android.ui.theme.statusWarningBorder
import com.rentador.android.ui.theme.statusWarningText
import java.util.Locale

/** "12.50 USD"; null without an amount. */
internal fun formatBillingAmount(amount: Double?, currency: String?): String? =
    amount?.let { String.format(Locale.US, "%.2f %s", it, currency.orEmpty().uppercase(Locale.US)).trim() }

/** A date from the server in the device's medium date format; a value that cannot be read is shown as it is. */
internal fun formatBillingDate(raw: String?): String? =
    raw?.takeIf { it.isNotBlank() }?.let { subscriptionDateLabel(it, Locale.getDefault()) }

/** String resource for a payment or invoice status, or null for a status this app does not know. */
internal fun billingStatusLabel(status: String?): Int? = when (status?.trim()?.lowercase(Locale.US)) {
    "paid", "succeeded", "completed" -> R.string.profile_usdt_status_paid
    "pending", "open", "created" -> R.string.profile_usdt_status_pending
    "pending_confirmation", "confirming" -> R.string.profile_usdt_status_pending_confirmation
    "expired" -> R.string.profile_usdt_status_expired
    "canceled", "cancelled" -> R.string.profile_usdt_status_canceled
    "failed" -> R.string.profile_usdt_status_failed
    "refunded" -> R.string.profile_payment_status_refunded
    else -> null
}

/**
 * Unknown statuses fall back to the raw string as received, untrimmed and in its original case.
 * For example, "Paid " maps to the paid label, "on_hold" is shown as "on_hold", and null gives "".
 */
@Composable
internal fun billingStatusText(status: String?): String =
    billingStatusLabel(status)?.let { stringResource(it) } ?: status.orEmpty()

/**
 * Never returns null. "Stripe" becomes "stripe" after trimming and lowercasing and gives the card
 * label; "usdt" or "usdt_trc20" gives the USDT label; null or any other provider gives the
 * fallback label.
 */
@Composable
internal fun billingProviderText(provider: String?): String = when (provider?.trim()?.lowercase(Locale.US)) {
    "stripe" -> stringResource(R.string.profile_plan_method_card)
    "usdt_trc20", "usdt" -> stringResource(R.string.profile_plan_method_usdt)
    else -> stringResource(R.string.profile_history_provider_fallback)
}

/** Prices of a plan on each rail it is configured for, one after the other. */
internal fun billingPlanPrice(plan: BillingPlanInfo): String? =
    listOfNotNull(
        if (plan.stripeConfigured) formatBillingAmount(plan.stripeAmount, plan.stripeCurrency) else null,
        if (plan.usdtConfigured) formatBillingAmount(plan.usdtAmount, "USDT") else null,
    ).takeIf { it.isNotEmpty() }?.joinToString(" · ")

/** Radio list of the billing plans; the chosen plan's code goes to onSelect. */
@Composable
internal fun BillingPlanSelector(
    plans: List<BillingPlanInfo>,
    selectedCode: String?,
    onSelect: (String) -> Unit,
) {
    Column(verticalArrangement = Arrangement.spacedBy(4.dp)) {
        Text(
            text = stringResource(R.string.profile_plan_selector_label),
            style = MaterialTheme.typography.labelMedium,
            color = appMuted,
        )
        // Each plan's code is compared with selectedCode ignoring case, so "PRO" selects a plan
        // coded "pro". A null selectedCode, or a code that matches no plan, leaves every row
        // unselected; an empty list shows only the heading.
        plans.forEach { plan ->
            val selected = plan.code.equals(selectedCode, ignoreCase = true)
            // The whole row, at least 48dp high, is the selectable element with the radio role.
            // Tapping the name or the price therefore selects the plan, and accessibility services
            // announce the row as one radio button.
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .heightIn(min = 48.dp)
                    .selectable(selected = selected, role = Role.RadioButton, onClick = { onSelect(plan.code) }),
                verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.spacedBy(8.dp),
            ) {
                // onClick = null keeps the radio from handling taps itself, so it only draws the
                // state and the row's selectable stays the single click target.
                RadioButton(selected = selected, onClick = null)
                Column(modifier = Modifier.weight(1f)) {
                    Text(text = plan.name, style = MaterialTheme.typography.bodyMedium, fontWeight = FontWeight.Medium)
                    // The price line is left out when billingPlanPrice returns null, which happens
                    // when no rail is configured or every configured rail lacks an amount. With
                    // Stripe at 12.5 "usd" and USDT at 12.0, it reads "12.50 USD · 12.00 USDT".
                    billingPlanPrice(plan)?.let {
                        Text(text = it, style = MaterialTheme.typography.bodySmall, color = appMuted)
                    }
                }
            }
        }
    }
}

/** A value in an outlined box with an optional copy button. */
@Composable
internal fun UsdtValueCard(
    value: String,
    copyLabel: String,
    onCopy: (() -> Unit)?,
    copyEnabled: Boolean = true,
    valueColor: Color = Color.Unspecified,
) {
    Surface(
        shape = RoundedCornerShape(8.dp),
        border = BorderStroke(1.dp, MaterialTheme.colorScheme.outline),
        color = AppWhite,
    ) {
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = 10.dp, vertical = 6.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // weight(1f) makes the value take the space left after the copy button is measured, so
            // a long monospace string wraps beside the button instead of pushing it off the row.
            Text(
                text = value,
                modifier = Modifier.weight(1f),
                color = valueColor,
                fontFamily = FontFamily.Monospace,
                style = MaterialTheme.typography.bodyMedium,
            )
            // A null onCopy hides the button, while copyEnabled = false keeps it visible but
            // disabled.
            if (onCopy != null) {
                TextButton(onClick = onCopy, enabled = copyEnabled) { Text(copyLabel) }
            }
        }
    }
}

/** Warning that an unpaid USDT invoice for another plan exists, with resume and cancel. */
@Composable
internal fun PendingUsdtConflictCard(
    conflict: BillingUsdtPendingConflictData,
    onOpenExisting: () -> Unit,
    onCancel: () -> Unit,
    canOpen: Boolean,
) {
    // The conflict may arrive without its existing invoice. In that case the plan, amount and
    // expiry lines are all omitted and resume is disabled, but the warning text and the cancel
    // button still show.
    val invoice = conflict.existingInvoice
    Surface(
        shape = RoundedCornerShape(8.dp),
        color = statusWarningBg,
        border = BorderStroke(1.dp, statusWarningBorder),
    ) {
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = 12.dp, vertical = 10.dp),
            verticalArrangement = Arrangement.spacedBy(6.dp),
        ) {
            Text(
                text = stringResource(R.string.profile_usdt_pending_conflict_title),
                color = statusWarningText,
                style = MaterialTheme.typography.titleSmall,
                fontWeight = FontWeight.SemiBold,
            )
            Text(
                text = stringResource(R.string.profile_usdt_pending_conflict_body),
                color = statusWarningText,
                style = MaterialTheme.typography.bodySmall,
            )
            invoice?.planName?.takeIf { it.isNotBlank() }?.let {
                ProfileDetailLine(stringResource(R.string.profile_plan_label), it)
            }
            // The currency defaults to "USDT" when the invoice has none, so an amount of 25.0 with
            // no currency reads "25.00 USDT". With no amount, the line is left out.
            formatBillingAmount(invoice?.amount, invoice?.currency ?: "USDT")?.let {
                ProfileDetailLine(stringResource(R.string.profile_usdt_amount_label), it, monospace = true)
            }
            formatBillingDate(invoice?.expiresAt)?.let {
                ProfileDetailLine(stringResource(R.string.profile_usdt_pending_conflict_valid_until), it)
            }
            Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                // Resume needs both canOpen and an invoice. Cancel below has no enabled condition
                // and stays active even while canOpen is false.
                OutlinedButton(
                    onClick = onOpenExisting,
                    enabled = canOpen && invoice != null,
                    modifier = Modifier
                        .weight(1f)
                        .heightIn(min = 48.dp),
                ) { Text(stringResource(R.string.profile_usdt_pending_conflict_resume)) }
                OutlinedButton(
                    onClick = onCancel,
                    modifier = Modifier
                        .weight(1f)
                        .heightIn(min = 48.dp),
                ) { Text(stringResource(R.string.profile_usdt_pending_conflict_cancel)) }
            }
        }
    }
}

/** Renewal reminder inside the subscription card; nothing is drawn without a reminder. */
@Composable
internal fun SubscriptionRenewalReminderBanner(
    message: String,
    textColor: Color,
    renewalReminder: BillingRenewalReminder?,
    canUsdtPay: Boolean,
    billingActionLoading: Boolean,
    onClearBillingState: () -> Unit,
    onPaySubscriptionUsdt: () -> Unit,
    signalOutlineButtonColors: ButtonColors,
    canStripePay: Boolean,
    onPaySubscriptionStripe: () -> Unit,
    signalPrimaryButtonColors: ButtonColors,
    onOpenSubscriptionManagement: () -> Unit,
    dismissedRenewalReminderKey: MutableState<String?>,
    renewalReminderKey: String,
) {
    // Without a reminder, nothing is composed and none of the callbacks or colours are used. Past
    // this check, renewalReminder is smart-cast to non-null for the call below.
    if (renewalReminder == null) return
    // message and textColor are passed under the names reminderMessage and reminderTextColor;
    // every other argument keeps its name.
    ProfileRenewalReminderContent(
        reminderMessage = message,
        reminderTextColor = textColor,
        renewalReminder = renewalReminder,
        canUsdtPay = canUsdtPay,
        billingActionLoading = billingActionLoading,
        onClearBillingState = onClearBillingState,
        onPaySubscriptionUsdt = onPaySubscriptionUsdt,
        signalOutlineButtonColors = signalOutlineButtonColors,
        canStripePay = canStripePay,
        onPaySubscriptionStripe = onPaySubscriptionStripe,
        signalPrimaryButtonColors = signalPrimaryButtonColors,
        onOpenSubscriptionManagement = onOpenSubscriptionManagement,
        dismissedRenewalReminderKey = dismissedRenewalReminderKey,
        renewalReminderKey = renewalReminderKey,
    )
}

/** Body of the subscription card: the card content built from the values passed in. */
@Composable
internal fun ColumnScope.SubscriptionCardBody(
    subscriptionInfo: SubscriptionUiInfo,
    showRenewalReminder: Boolean,
    renewalReminder: BillingRenewalReminder?,
    billingPlans: List<BillingPlanInfo>,
    billingSelectedPlan: BillingPlanInfo?,
    onSelectBillingPlan: (String) -> Unit,
    planName: String,
    renewalPrice: String,
    autoRenewLabel: String,
    billingPendingUsdtConflict: BillingUsdtPendingConflictData?,
    canStripePay: Boolean,
    billingActionLoading: Boolean,
    onClearBillingState: () -> Unit,
    onPaySubscriptionStripe: () -> Unit,
    signalPrimaryButtonColors: ButtonColors,
    canUsdtPay: Boolean,
    onPaySubscriptionUsdt: () -> Unit,
    signalOutlineButtonColors: ButtonColors,
    stripePortalManageable: Boolean,
    onOpenSubscriptionManagement: () -> Unit,
    canPay: Boolean,
    billingLoading: Boolean,
    billingError: String?,
    billingInfo: String?,
    dismissedRenewalReminderKey: MutableState<String?>,
    renewalReminderKey: String?,
    onOpenUsdtInvoiceFromTransaction: (String) -> Unit,
    onCancelPendingUsdtInvoiceConflict: () -> Unit,
) {
    // Every argument is forwarded unchanged except renewalReminderKey, whose null becomes ""
    // through orEmpty. A new ProfileSubscriptionCardContent is constructed on each composition of
    // this function.
    val content = ProfileSubscriptionCardContent(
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
        renewalReminderKey = renewalReminderKey.orEmpty(),
        onOpenUsdtInvoiceFromTransaction = onOpenUsdtInvoiceFromTransaction,
        onCancelPendingUsdtInvoiceConflict = onCancelPendingUsdtInvoiceConflict,
    )
    // with(content) makes content the receiver, so Content is called on it while this function's
    // ColumnScope stays in scope as well.
    with(content) { Content() }
}

/** One payment in the history list: plan, method, date, amount and status. */
@Composable
internal fun ProfileHistoryRow(
    transaction: BillingTransaction,
    onClick: () -> Unit,
) {
    // The whole card is one click target announced as a button, so a tap anywhere on it runs
    // onClick.
    Card(
        modifier = Modifier
            .fillMaxWidth()
            .clickable(role = Role.Button, onClick = onClick),
        shape = SignalCardShape,
        colors = CardDefaults.cardColors(containerColor = AppWhite),
        border = BorderStroke(1.dp, MaterialTheme.colorScheme.outline),
        elevation = CardDefaults.cardElevation(defaultElevation = 0.dp),
    ) {
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = 14.dp, vertical = 12.dp),
            horizontalArrangement = Arrangement.spacedBy(12.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            Column(modifier = Modifier.weight(1f), verticalArrangement = Arrangement.spacedBy(2.dp)) {
                // The title falls back from plan name to plan code to the provider label. With
                // planName null and planCode "pro_month" it shows "pro_month"; with both null it
                // repeats the method text shown beneath it.
                Text(
                    text = transaction.planName ?: transaction.planCode ?: billingProviderText(transaction.provider),
                    style = MaterialTheme.typography.bodyMedium,
                    fontWeight = FontWeight.Medium,
                )
                // The date prefers paidAt and falls back to createdAt. listOfNotNull drops a
                // missing date, so the line does not end in a stray " · ".
                Text(
                    text = listOfNotNull(
                        billingProviderText(transaction.provider),
                        formatBillingDate(transaction.paidAt ?: transaction.createdAt),
                    ).joinToString(" · "),
                    style = MaterialTheme.typography.bodySmall,
                    color = appMuted,
                )
            }
            Column(horizontalAlignment = Alignment.End, verticalArrangement = Arrangement.spacedBy(2.dp)) {
                // The currency falls back to the transaction's asset. With no amount, the amount
                // text is left out while the status below still shows.
                formatBillingAmount(transaction.amount, transaction.currency ?: transaction.asset)?.let {
                    Text(text = it, style = MaterialTheme.typography.bodyMedium, fontFamily = FontFamily.Monospace)
                }
                // With a null status this is empty text, though the Text is still composed.
                Text(
                    text = billingStatusText(transaction.status),
                    style = MaterialTheme.typography.bodySmall,
                    color = appMuted,
                )
            }
        }
    }
}

/** Details of one payment; an open USDT invoice can be shown again from here. */
@Composable
internal fun ProfilePaymentDetails(
    transaction: BillingTransaction,
    onOpenUsdtInvoice: (String) -> Unit,
) {
    Card(
        modifier = Modifier.fillMaxWidth(),
        shape = SignalCardShape,
        colors = CardDefaults.cardColors(containerColor = AppWhite),
        border = BorderStroke(1.dp, MaterialTheme.colorScheme.outline),
        elevation = CardDefaults.cardElevation(defaultElevation = 0.dp),
    ) {
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = 16.dp, vertical = 14.dp),
            verticalArrangement = Arrangement.spacedBy(4.dp),
        ) {
            Text(
                text = stringResource(R.string.profile_screen_details),
                style = MaterialTheme.typography.titleSmall,
                fontWeight = FontWeight.SemiBold,
            )
            (transaction.planName ?: transaction.planCode)?.let {
                // Shown only when a plan name or code exists; the name wins over the code.
                ProfileDetailLine(stringResource(R.string.profile_plan_label), it)
            }
            // The method and status lines are always composed, so every details card has at least
            // those two rows under its heading.
            ProfileDetailLine(stringResource(R.string.profile_screen_method), billingProviderText(transaction.provider))
            // Amount and date follow the same fallbacks as ProfileHistoryRow (currency, else
            // asset; paidAt, else createdAt), so both show the same values for one payment.
            formatBillingAmount(transaction.amount, transaction.currency ?: transaction.asset)?.let {
                ProfileDetailLine(stringResource(R.string.profile_price_label), it, monospace = true)
            }
            ProfileDetailLine(stringResource(R.string.profile_usdt_status_value), billingStatusText(transaction.status))
            formatBillingDate(transaction.paidAt ?: transaction.createdAt)?.let {
                ProfileDetailLine(stringResource(R.string.profile_screen_date), it)
            }
            // The network, address and hash lines are each omitted when null or blank. The hash
            // row's label is the literal "TX" rather than a string resource.
            transaction.network?.takeIf { it.isNotBlank() }?.let {
                ProfileDetailLine(stringResource(R.string.profile_usdt_network_value), it)
            }
            transaction.toAddress?.takeIf { it.isNotBlank() }?.let {
                ProfileDetailLine(stringResource(R.string.profile_usdt_address_label), it, monospace = true)
            }
            transaction.txHash?.takeIf { it.isNotBlank() }?.let {
                ProfileDetailLine("TX", it, monospace = true)
            }
            // The card line needs non-blank last four digits. The brand is dropped when null, so
            // brand "visa" with "4242" reads "visa •••• 4242", and no brand gives "•••• 4242".
            transaction.stripeCardLast4?.takeIf { it.isNotBlank() }?.let { last4 ->
                ProfileDetailLine(
                    stringResource(R.string.profile_plan_method_card),
                    listOfNotNull(transaction.stripeCardBrand, "•••• $last4").joinToString(" "),
                    monospace = true,
                )
            }
            // The provider must be exactly "usdt_trc20" after trimming and lowercasing, so a
            // payment with provider "usdt" gets no reopen button even though billingProviderText
            // labels it USDT. The status must map to the pending or pending-confirmation label,
            // which covers "pending", "open", "created", "pending_confirmation" and "confirming".
            val isOpenUsdtInvoice = transaction.provider.trim().lowercase(Locale.US) == "usdt_trc20" &&
                billingStatusLabel(transaction.status).let {
                    it == R.string.profile_usdt_status_pending || it == R.string.profile_usdt_status_pending_confirmation
                }
            if (isOpenUsdtInvoice) {
                // Full width with a 48dp minimum height; the callback receives transaction.id.
                OutlinedButton(
                    onClick = { onOpenUsdtInvoice(transaction.id) },
                    modifier = Modifier
                        .fillMaxWidth()
                        .heightIn(min = 48.dp),
                ) { Text(stringResource(R.string.profile_usdt_invoice_title)) }
            }
        }
    }
}

/** Amount of a USDT invoice as written on the chain, without trailing zeros; "" without an amount. */
internal fun usdtExactAmount(invoice: BillingUsdtInvoiceData): String =
    invoice.amount?.let { java.math.BigDecimal.valueOf(it).stripTrailingZeros().toPlainString() }.orEmpty()
