/*
 * Supplies the text label for the auto-renew management button inside a RowScope. Assigning a new
 * lambda to the public field replaces it for later compositions.
 */
package com.rentador.android.ui.screens.profile

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import com.rentador.android.R

internal object ManageAutoRenewButtonLabelSlot {
  @JvmField
  public var content: @Composable RowScope.() -> Unit = {
    Text(text = stringResource(R.string.profile_manage_autorenew_button))
  }
}
