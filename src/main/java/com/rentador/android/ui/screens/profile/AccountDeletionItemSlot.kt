/*
 * Supplies the lazy-list item content for account deletion, rendering AccountDeletionContent
 * unless the field is reassigned.
 */
package com.rentador.android.ui.screens.profile

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

internal object AccountDeletionItemSlot {
  @JvmField
  public var content: @Composable LazyItemScope.() -> Unit = {
    AccountDeletionContent()
  }
}
