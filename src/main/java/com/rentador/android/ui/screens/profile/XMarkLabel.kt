/*
 * Renders a one-character label in the theme's labelLarge style and onSurfaceVariant colour, both
 * read from MaterialTheme so they follow theme changes.
 */
package com.rentador.android.ui.screens.profile

import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

internal object XMarkLabel {
  @Composable
  public operator fun invoke() {
    Text(
      text = "x",
      style = MaterialTheme.typography.labelLarge,
      color = MaterialTheme.colorScheme.onSurfaceVariant,
    )
  }
}
