/*
 * Draws the outlined support-agent icon at a fixed 30dp, tinted with the shared action colour. The
 * LazyItemScope receiver means it can only be called from inside a lazy list item block.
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

internal object SupportAgentIcon {
  @Composable
  public operator fun LazyItemScope.invoke() {
    Icon(
      imageVector = Icons.Outlined.SupportAgent,
      contentDescription = null,
      modifier = Modifier.size(30.dp),
      tint = action,
    )
  }
}
