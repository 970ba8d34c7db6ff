/*
 * Provides reusable row content with the shared close label; the RowScope receiver only lets it
 * fill a row slot.
 */
package com.rentador.android.ui.screens.profile

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource

import com.rentador.android.R
import androidx.compose.ui.unit.sp

internal val closeButtonLabel: @Composable RowScope.() -> Unit =
    {
        Text(text = stringResource(R.string.common_close))
    }

/**
 * Shows the localized mark-all text in a Row-scoped slot. The explicit 12sp size overrides the
 * font size the surrounding style would otherwise supply.
 */
internal object MarkAllReadButtonLabel {
  @Composable
  public operator fun RowScope.invoke() {
    Text(stringResource(R.string.profile_notifications_mark_all), fontSize = 12.sp)
  }
}
