/*
 * Lays out a compact email entry inside a Row-scoped slot: a 20dp email icon, a 6dp gap, then a
 * short localized label. Both children are hidden from accessibility services.
 */
package com.rentador.android.ui.screens.profile

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Email
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.clearAndSetSemantics
import androidx.compose.ui.unit.dp
import com.rentador.android.R

internal object EmailContactLabel {
  @Composable
  public operator fun RowScope.invoke() {
    // The icon has no description, so screen readers ignore it.
    Icon(Icons.Outlined.Email, contentDescription = null, modifier = Modifier.size(20.dp))
    Spacer(Modifier.width(6.dp))
    // clearAndSetSemantics with an empty block removes the label's own semantics, so nothing here
    // is announced and any spoken label has to come from the enclosing element.
    Text(stringResource(R.string.profile_support_email_short), modifier = Modifier.clearAndSetSemantics {})
  }
}
