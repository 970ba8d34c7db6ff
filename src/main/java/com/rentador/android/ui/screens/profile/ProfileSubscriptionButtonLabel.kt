package com.rentador.android.ui.screens.profile

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource

import com.rentador.android.R

/** Label of the Stripe subscription button, switching to a progress text while billing is busy. */
@Composable
internal fun ProfileSubscriptionButtonLabel(billingActionLoading: Boolean) {
  // Shows the preparing text while a billing action runs. Whether the button is enabled is decided
  // elsewhere.
  val label = if (billingActionLoading) {
    stringResource(R.string.profile_preparing)
  } else {
    stringResource(R.string.profile_subscription_pay_stripe_button)
  }
  Text(
    text = label,
  )
}
