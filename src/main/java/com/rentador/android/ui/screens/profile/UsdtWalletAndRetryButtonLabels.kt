/*
 * Provides reusable row content that shows the localized label for opening the USDT wallet, suited
 * to a button's content slot.
 */
package com.rentador.android.ui.screens.profile

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource

import com.rentador.android.R

internal val openUsdtWalletButtonLabel: @Composable RowScope.() -> Unit =
    {
        Text(text = stringResource(R.string.profile_usdt_open_wallet_button))
    }

/**
 * Shows the localized retry text; the RowScope receiver means it can only be called from a
 * Row-scoped content slot, such as a button.
 */
internal object RetryButtonLabel {
  @Composable
  public operator fun RowScope.invoke() {
    Text(stringResource(R.string.common_retry))
  }
}
