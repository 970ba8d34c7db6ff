/*
 * Supplies a lazy-list item that shows an indeterminate circular progress indicator, and the field
 * can be reassigned to replace it.
 */
package com.rentador.android.ui.screens.profile

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.runtime.Composable

internal object LoadingSpinnerItemSlot {
  @JvmField
  public var content: @Composable LazyItemScope.() -> Unit = {
    CircularProgressIndicator()
  }
}
