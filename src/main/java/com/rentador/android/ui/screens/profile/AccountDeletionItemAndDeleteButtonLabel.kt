/*
 * Renders the account deletion content as a single lazy list item.
 */
package com.rentador.android.ui.screens.profile

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.sp
import com.rentador.android.R
import com.rentador.android.ui.theme.action

internal val accountDeletionItem: @Composable LazyItemScope.() -> Unit =
    {
        AccountDeletionContent()
    }

/**
 * Shows the localized delete text in a Row-scoped slot at 12sp. It is coloured with the shared
 * action colour instead of the content colour it would otherwise inherit.
 */
internal object DeleteNotificationButtonLabel {
  @Composable
  public operator fun RowScope.invoke() {
    Text(stringResource(R.string.profile_notifications_delete), color = action, fontSize = 12.sp)
  }
}
