/*
 * Provides reusable row content that shows the localized logout label, suited to a button's
 * content slot, with no modifier.
 */
package com.rentador.android.ui.screens.profile

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource

import com.rentador.android.R

internal val logoutButtonLabel: @Composable RowScope.() -> Unit =
    {
        Text(text = stringResource(R.string.profile_logout_button))
    }

/**
 * Shows the localized "more" text; the RowScope receiver means it can only be called from a
 * Row-scoped content slot, such as a button.
 */
internal object MoreButtonLabel {
  @Composable
  public operator fun RowScope.invoke() {
    Text(stringResource(R.string.profile_screen_more))
  }
}
