/*
 * Supplies a plain composable, not scoped to a row or list item, that draws a literal lowercase x
 * in the labelLarge style and the onSurfaceVariant color.
 */
package com.rentador.android.ui.screens.profile

import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

internal object XMarkLabelSlot {
  @JvmField
  public var content: @Composable () -> Unit = {
    Text(text = "x", style = MaterialTheme.typography.labelLarge,
         color = MaterialTheme.colorScheme.onSurfaceVariant)
  }
}
