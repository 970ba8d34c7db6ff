/*
 * Renders a renewal reminder card with a close icon, the reminder message and one action button
 * picked from the reminder's cta value. The caller owns all state and actions: dismissal goes into
 * the shared dismissedRenewalReminderKey, and each button click calls onClearBillingState before
 * its payment or management callback. Every button is disabled while billingActionLoading is true.
 */
package com.rentador.android.ui.screens.profile

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Close
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonColors
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp

import com.rentador.android.R
import com.rentador.android.data.model.BillingRenewalReminder
import com.rentador.android.ui.theme.espresso

import java.util.Locale

@Composable
internal fun ProfileRenewalReminderContent(
  reminderMessage: String,
  reminderTextColor: Color,
  renewalReminder: BillingRenewalReminder,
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
  // The Column provides the 8.dp gap between the close row, the message and the button.
  Column(
    verticalArrangement = Arrangement.spacedBy(8.dp),
    modifier = Modifier
      .fillMaxWidth()
      .padding(horizontal = 10.dp, vertical = 9.dp),
  ) {
    Row(
      modifier = Modifier.fillMaxWidth(),
      horizontalArrangement = Arrangement.End,
      verticalAlignment = Alignment.Top,
    ) {
      // Clicking close writes this reminder's key into the shared state. Nothing here reads that
      // state back, so hiding the card is left to whoever observes it.
      IconButton(
        onClick = {
          dismissedRenewalReminderKey.value = renewalReminderKey
        },
        modifier = Modifier.size(24.dp),
      ) {
        Icon(
          imageVector = Icons.Outlined.Close,
          contentDescription = stringResource(R.string.profile_renew_dismiss),
          modifier = Modifier.size(16.dp),
        )
      }
    }
    Text(
      text = reminderMessage,
      color = reminderTextColor,
      style = MaterialTheme.typography.bodySmall,
    )
    // Normalizes cta before matching, so " Pay_USDT " becomes "pay_usdt". Locale.US keeps
    // lowercasing independent of the device locale, and a null cta becomes "" and falls to the
    // else branch.
    val renewCta = renewalReminder.cta?.trim()?.lowercase(Locale.US).orEmpty()
    // A null, empty or whitespace-only ctaLabel falls back to the localized renew-now string.
    val ctaLabel = renewalReminder.ctaLabel?.takeIf { it.isNotBlank() }
      ?: stringResource(R.string.profile_renew_now)
    // Only the exact values "pay_usdt" and "pay_stripe" pick a payment button. Any other value,
    // including "", opens subscription management, which ignores canUsdtPay and canStripePay and
    // is blocked only by loading.
    when (renewCta) {
      "pay_usdt" -> OutlinedButton(
        onClick = {
          onClearBillingState()
          onPaySubscriptionUsdt()
        },
        enabled = canUsdtPay && !billingActionLoading,
        modifier = Modifier
          .fillMaxWidth()
          .heightIn(min = 48.dp),
        shape = RoundedCornerShape(10.dp),
        colors = signalOutlineButtonColors,
        border = BorderStroke(1.dp, espresso),
      ) {
        // All three branches show the same "↺ "-prefixed label, so only the button style and
        // action differ.
        Text(text = "↺ $ctaLabel")
      }

      "pay_stripe" -> Button(
        onClick = {
          onClearBillingState()
          onPaySubscriptionStripe()
        },
        enabled = canStripePay && !billingActionLoading,
        modifier = Modifier
          .fillMaxWidth()
          .heightIn(min = 48.dp),
        shape = RoundedCornerShape(10.dp),
        colors = signalPrimaryButtonColors,
      ) {
        Text(text = "↺ $ctaLabel")
      }

      else -> OutlinedButton(
        onClick = {
          onClearBillingState()
          onOpenSubscriptionManagement()
        },
        enabled = !billingActionLoading,
        modifier = Modifier
          .fillMaxWidth()
          .heightIn(min = 48.dp),
        shape = RoundedCornerShape(10.dp),
        colors = signalOutlineButtonColors,
        border = BorderStroke(1.dp, espresso),
      ) {
        Text(text = "↺ $ctaLabel")
      }
    }
  }
}
