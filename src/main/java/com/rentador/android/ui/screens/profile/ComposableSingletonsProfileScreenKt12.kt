package com.rentador.android.ui.screens.profile

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

internal object ComposableSingletonsProfileScreenKt12 {
  /**
   * The LazyItemScope receiver means it only fits lazy list item content.
   */
  @JvmField
  public var `lambda-3`: @Composable LazyItemScope.() -> Unit = {
    AccountDeletionContent()
  }
}
