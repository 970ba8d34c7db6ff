/*
 * Wraps the subscription section of the profile list in a flat white outlined card and forwards
 * every billing value and callback unchanged to SubscriptionCardBody. It keeps no state of its
 * own: plans, the selected plan, loading flags, error and info texts, renewal-reminder data and
 * any pending USDT invoice conflict all come from the caller, and user actions leave only through
 * the given lambdas. dismissedRenewalReminderKey is handed on as the same MutableState object, so
 * a write made inside the body is visible to the caller that owns it.
 */
package com.rentador.android.ui.screens.profile

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.ButtonColors
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.unit.dp

import com.rentador.android.data.model.BillingPlanInfo
import com.rentador.android.data.model.BillingRenewalReminder
import com.rentador.android.data.model.BillingUsdtPendingConflictData
import com.rentador.android.ui.theme.AppWhite

/**
 * Adding a billing input means declaring it here and also forwarding it in the
 * SubscriptionCardBody call below, since nothing is gathered into a shared object.
 */
@Composable
internal fun LazyItemScope.SubscriptionCardContent(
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
    onCancelPendingUsdtInvoiceConflict: () -> Unit
) {
    // Zero elevation plus a 1 dp border in the theme outline colour draws the card edge instead of
    // a shadow, with the shape shared through SignalCardShape.
    Card(
        shape = SignalCardShape,
        colors = CardDefaults.cardColors(containerColor = AppWhite),
        border = BorderStroke(1.dp, MaterialTheme.colorScheme.outline),
        elevation = CardDefaults.cardElevation(defaultElevation = 0.dp)
    ) {
        // Every argument is named, so the order here need not match the body's parameter list;
        // callbacks pass through without wrapping, so the body invokes exactly the caller's
        // lambdas.
        SubscriptionCardBody(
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
            onCancelPendingUsdtInvoiceConflict = onCancelPendingUsdtInvoiceConflict
        )
    }
}
