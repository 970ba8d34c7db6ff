/*
 * Picks the USDT payment button label, showing a preparing message while billingActionLoading is
 * true and the USDT pay text otherwise.
 */
package com.rentador.android.ui.screens.profile

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource

import com.rentador.android.R

@Composable
internal fun RowScope.PayUsdtButtonLabel(
    billingActionLoading: Boolean
) {
    Text(
        if (billingActionLoading) {
            stringResource(R.string.profile_preparing)
        } else {
            stringResource(R.string.profile_subscription_pay_usdt_button)
        }
    )
}
