package com.rentador.android.ui.screens.profile

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import com.rentador.android.R

internal object CloseButtonLabelSlot {
  /**
   * Shows the same resource as closeButtonLabel in ComposableSingletonsProfileDestinationsKt;
   * editing that string changes both.
   */
  @JvmField
  public var content: @Composable RowScope.() -> Unit = {
    Text(text = stringResource(R.string.common_close))
  }
}
