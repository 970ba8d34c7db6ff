/*
 * Lays out a compact chat entry inside a Row-scoped slot: a 20dp chat icon, a 6dp gap, then a
 * short localized label, with both children silent to screen readers.
 */
package com.rentador.android.ui.screens.profile

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.outlined.Chat
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.clearAndSetSemantics
import androidx.compose.ui.unit.dp
import com.rentador.android.R

internal object WhatsAppContactLabel {
  @Composable
  public operator fun RowScope.invoke() {
    // The AutoMirrored variant flips horizontally in right-to-left layouts, so the bubble faces
    // the reading direction.
    Icon(Icons.AutoMirrored.Outlined.Chat, contentDescription = null, modifier = Modifier.size(20.dp))
    Spacer(Modifier.width(6.dp))
    // An empty clearAndSetSemantics block drops this text's semantics, so the accessible label
    // must come from the parent.
    Text(stringResource(R.string.profile_support_whatsapp_short), modifier = Modifier.clearAndSetSemantics {})
  }
}
