/*
 * Holds the logout button's label as a replaceable composable slot, whose default shows the
 * localized logout text.
 */
package com.rentador.android.ui.screens.profile

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import com.rentador.android.R

internal object LogoutButtonLabelSlot {
  @JvmField
  public var content: @Composable RowScope.() -> Unit = {
    Text(text = stringResource(R.string.profile_logout_button))
  }
}
