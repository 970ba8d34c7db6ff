/*
 * Renders the localized autorenew-management text; the RowScope receiver means it can only be
 * called from a Row-scoped content slot, such as a Material3 button's content.
 */
package com.rentador.android.ui.screens.profile

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import com.rentador.android.R

internal object ManageAutoRenewButtonLabel {
  @Composable
  public operator fun RowScope.invoke() {
    Text(stringResource(R.string.profile_manage_autorenew_button))
  }
}
