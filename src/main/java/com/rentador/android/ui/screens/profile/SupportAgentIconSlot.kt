/*
 * Supplies a lazy-list item that shows a 30 dp outlined support-agent icon tinted with the theme's
 * action color.
 */
package com.rentador.android.ui.screens.profile

import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.SupportAgent
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.rentador.android.ui.theme.action

internal object SupportAgentIconSlot {
  /**
   * The null contentDescription makes the icon decorative, so accessibility services skip it and
   * any meaning must come from nearby text.
   */
  @JvmField
  public var content: @Composable LazyItemScope.() -> Unit = {
    Icon(imageVector = Icons.Outlined.SupportAgent, contentDescription = null,
         modifier = Modifier.size(30.dp), tint = action)
  }
}
