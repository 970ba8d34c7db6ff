/*
 * Renders the subscription section of the profile screen as one padded column. Top to bottom it
 * shows the status lines, an optional renewal reminder banner, a plan selector, plan, price and
 * auto-renew rows, a pending USDT conflict card, up to three action buttons, and error or info
 * text. The class only reads its constructor values. The dismissal key state is handed to the
 * banner unchanged. Every action button calls onClearBillingState before its own callback, and
 * billingActionLoading disables the buttons while an action is running.
 */
package com.rentador.android.ui.screens.profile

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.ButtonColors
import androidx.compose.material3.Button
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.rentador.android.R
import com.rentador.android.data.model.BillingPlanInfo
import com.rentador.android.data.model.BillingRenewalReminder
import com.rentador.android.data.model.BillingUsdtPendingConflictData
import com.rentador.android.ui.theme.espresso
import com.rentador.android.ui.theme.statusDangerBg
import com.rentador.android.ui.theme.statusDangerBorder
import com.rentador.android.ui.theme.statusDangerText
import com.rentador.android.ui.theme.statusInfoBg
import com.rentador.android.ui.theme.statusInfoBorder
import com.rentador.android.ui.theme.statusInfoText
import com.rentador.android.ui.theme.statusWarningBg
import com.rentador.android.ui.theme.statusWarningBorder
import com.rentador.android.ui.theme.statusWarningText
import com.rentador.android.ui.theme.success
import java.util.Locale

/**
 * Holds a fixed snapshot of the values and callbacks the card needs. When any value changes, the
 * caller must build a new instance, because the class keeps no state of its own apart from the
 * click lambdas remembered inside Content.
 */
internal class ProfileSubscriptionCardContent(
    private val subscriptionInfo: SubscriptionUiInfo,
    private val showRenewalReminder: Boolean,
    private val renewalReminder: BillingRenewalReminder?,
    private val billingPlans: List<BillingPlanInfo>,
    private val billingSelectedPlan: BillingPlanInfo?,
    private val onSelectBillingPlan: (String) -> Unit,
    private val planName: String,
    private val renewalPrice: String,
    private val autoRenewLabel: String,
    private val billingPendingUsdtConflict: BillingUsdtPendingConflictData?,
    private val canStripePay: Boolean,
    private val billingActionLoading: Boolean,
    private val onClearBillingState: () -> Unit,
    private val onPaySubscriptionStripe: () -> Unit,
    private val signalPrimaryButtonColors: ButtonColors,
    private val canUsdtPay: Boolean,
    private val onPaySubscriptionUsdt: () -> Unit,
    private val signalOutlineButtonColors: ButtonColors,
    private val stripePortalManageable: Boolean,
    private val onOpenSubscriptionManagement: () -> Unit,
    private val canPay: Boolean,
    private val billingLoading: Boolean,
    private val billingError: String?,
    private val billingInfo: String?,
    private val dismissedRenewalReminderKey: MutableState<String?>,
    private val renewalReminderKey: String,
    private val onOpenUsdtInvoiceFromTransaction: (String) -> Unit,
    private val onCancelPendingUsdtInvoiceConflict: () -> Unit,
) {
    /**
     * This is a member extension on ColumnScope, so a caller needs this instance as a receiver
     * (for example with(content) { Content() }) and must call it from inside a ColumnScope. Its
     * children go into a new inner Column, not straight into the receiver's scope.
     */
    @Composable
    fun ColumnScope.Content() {
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = 16.dp, vertical = 14.dp),
            verticalArrangement = Arrangement.spacedBy(8.dp),
        ) {
            Text(
                text = stringResource(R.string.profile_subscription_title),
                style = MaterialTheme.typography.titleSmall,
                color = MaterialTheme.colorScheme.onSurface,
                fontWeight = FontWeight.SemiBold,
            )
            Text(
                text = subscriptionInfo.statusLabel,
                style = MaterialTheme.typography.bodyMedium,
                color = subscriptionInfo.statusColor,
                fontWeight = FontWeight.Medium,
            )
            // A null expiry label drops the row entirely. A non-null one is substituted into the
            // formatted string resource.
            subscriptionInfo.expiresAtLabel?.let {
                Text(
                    text = stringResource(R.string.profile_subscription_expires_at, it),
                    style = MaterialTheme.typography.bodySmall,
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                )
            }
            // The remaining-days label is shown exactly as given, with no resource formatting
            // around it.
            subscriptionInfo.remainingDaysLabel?.let {
                Text(
                    text = it,
                    style = MaterialTheme.typography.bodySmall,
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                )
            }
            // A missing reminder or message becomes an empty string. The severity is trimmed and
            // lowercased with Locale.US so that a value like " Critical " becomes "critical" and
            // picks the danger palette, whatever the device locale.
            if (showRenewalReminder) {
                val message = renewalReminder?.message?.trim().orEmpty()
                val severity = renewalReminder?.severity?.trim()?.lowercase(Locale.US)
                // Unknown or missing severities fall back to the warning palette
                val (containerColor, borderColor, textColor) = when (severity) {
                    "info" -> Triple(statusInfoBg, statusInfoBorder, statusInfoText)
                    "critical" -> Triple(statusDangerBg, statusDangerBorder, statusDangerText)
                    else -> Triple(statusWarningBg, statusWarningBorder, statusWarningText)
                }
                // The surface supplies the palette's background and border. The banner gets only
                // the matching text colour.
                Surface(
                    shape = RoundedCornerShape(8.dp),
                    color = containerColor,
                    border = BorderStroke(1.dp, borderColor),
                ) {
                    SubscriptionRenewalReminderBanner(
                        message = message,
                        textColor = textColor,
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
            }
            // An empty plan list hides the selector and its extra spacer. When no plan is
            // selected, the selector receives a null code.
            if (billingPlans.isNotEmpty()) {
                BillingPlanSelector(
                    plans = billingPlans,
                    selectedCode = billingSelectedPlan?.code,
                    onSelect = onSelectBillingPlan,
                )
                // Inside spacedBy(8.dp), each 2dp spacer adds its own height plus another 8dp gap.
                // With plans present, the two spacers in a row put about 20dp more between the
                // selector and the info rows.
                Spacer(modifier = Modifier.height(2.dp))
            }
            Spacer(modifier = Modifier.height(2.dp))
            ProfileInfoRow(label = stringResource(R.string.profile_plan_label), value = planName)
            ProfileInfoRow(label = stringResource(R.string.profile_price_label), value = renewalPrice)
            ProfileInfoRow(label = stringResource(R.string.profile_autorenew_label), value = autoRenewLabel)
            Spacer(modifier = Modifier.height(2.dp))
            // The conflict card appears only while a pending USDT conflict exists. While it is
            // there, it also disables the USDT pay button below.
            if (billingPendingUsdtConflict != null) {
                // The click lambda is remembered with the conflict and the callback as keys, so it
                // is rebuilt when either changes. The existing invoice id is trimmed first. A
                // missing or blank id makes the click do nothing, so the callback only ever
                // receives a non-blank id.
                val onOpenPendingInvoice = remember(billingPendingUsdtConflict, onOpenUsdtInvoiceFromTransaction) {
                    {
                        val invoiceId = billingPendingUsdtConflict.existingInvoice?.id?.trim().orEmpty()
                        if (invoiceId.isNotBlank()) {
                            onOpenUsdtInvoiceFromTransaction(invoiceId)
                        }
                    }
                }
                // Opening the existing invoice is turned off while a billing action is loading.
                // Cancelling is handed through without that condition.
                PendingUsdtConflictCard(
                    conflict = billingPendingUsdtConflict,
                    onOpenExisting = onOpenPendingInvoice,
                    onCancel = onCancelPendingUsdtInvoiceConflict,
                    canOpen = !billingActionLoading,
                )
            }
            Spacer(modifier = Modifier.height(2.dp))
            // The Stripe button uses the primary colours and is disabled while an action is
            // loading, but it stays visible.
            if (canStripePay) {
                // The order is fixed: billing state is cleared first, then the Stripe payment
                // starts, so any clearing happens before the new request rather than after it.
                val onClickStripe = remember(onClearBillingState, onPaySubscriptionStripe) {
                    {
                        onClearBillingState()
                        onPaySubscriptionStripe()
                    }
                }
                Button(
                    onClick = onClickStripe,
                    modifier = Modifier
                        .fillMaxWidth()
                        .heightIn(min = 48.dp),
                    shape = RoundedCornerShape(8.dp),
                    enabled = !billingActionLoading,
                    colors = signalPrimaryButtonColors,
                ) {
                    // The label takes the loading flag, so the button's content can show progress
                    // while it is disabled.
                    ProfileSubscriptionButtonLabel(billingActionLoading = billingActionLoading)
                }
            }
            // The USDT button uses the outlined style with an espresso border. Its click clears
            // state and then starts the USDT payment, in the same order as Stripe.
            if (canUsdtPay) {
                val onClickUsdt = remember(onClearBillingState, onPaySubscriptionUsdt) {
                    {
                        onClearBillingState()
                        onPaySubscriptionUsdt()
                    }
                }
                OutlinedButton(
                    onClick = onClickUsdt,
                    modifier = Modifier
                        .fillMaxWidth()
                        .heightIn(min = 48.dp),
                    shape = RoundedCornerShape(8.dp),
                    enabled = !billingActionLoading && billingPendingUsdtConflict == null,
                    border = BorderStroke(1.dp, espresso),
                    colors = signalOutlineButtonColors,
                ) {
                    PayUsdtButtonLabel(billingActionLoading = billingActionLoading)
                }
            }
            // The management button is shown only when the Stripe portal can manage the
            // subscription. It is independent of canPay, so it can be the only action on the card.
            if (stripePortalManageable) {
                val onClickManage = remember(onClearBillingState, onOpenSubscriptionManagement) {
                    {
                        onClearBillingState()
                        onOpenSubscriptionManagement()
                    }
                }
                OutlinedButton(
                    onClick = onClickManage,
                    modifier = Modifier
                        .fillMaxWidth()
                        .heightIn(min = 48.dp),
                    shape = RoundedCornerShape(8.dp),
                    enabled = !billingActionLoading,
                    border = BorderStroke(1.dp, espresso),
                    colors = signalOutlineButtonColors,
                ) {
                    ProfileSubscriptionManageButtonLabel()
                }
            }
            // The not-configured note needs all three conditions false. For example, canPay=false
            // and manageable=false with billingLoading=true hides it, so it does not flash during
            // loading. Once loading ends, it appears.
            if (!canPay && !stripePortalManageable && !billingLoading) {
                Text(
                    text = stringResource(R.string.profile_subscription_payment_not_configured),
                    style = MaterialTheme.typography.labelSmall,
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                )
            }
            // isNullOrBlank carries a Kotlin contract, so billingError smart-casts to String
            // inside this block and can be passed to Text directly.
            if (!billingError.isNullOrBlank()) {
                Text(
                    text = billingError,
                    style = MaterialTheme.typography.bodySmall,
                    color = MaterialTheme.colorScheme.error,
                )
            }
            // The info message uses the success colour. It is checked independently of the error
            // message, so both can be shown at the same time.
            if (!billingInfo.isNullOrBlank()) {
                Text(
                    text = billingInfo,
                    style = MaterialTheme.typography.bodySmall,
                    color = success,
                )
            }
        }
    }
}
