/*
 * Provides a replaceable row label inside the caller's RowScope: an outlined email icon at 20 dp,
 * a 6 dp gap, then the short support-email text.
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
import androidx.compose.ui.semantics.SemanticsPropertyReceiver
import androidx.compose.ui.semantics.clearAndSetSemantics
import androidx.compose.ui.unit.dp
import com.rentador.android.R

internal object EmailContactLabelSlot {
  /**
   * The icon has a null contentDescription and the text clears its own semantics. Together the
   * slot exposes nothing to accessibility services, so any spoken label must come from the
   * enclosing button or row.
   */
  @JvmField
  public var content: @Composable RowScope.() -> Unit = {
    Icon(imageVector = Icons.Outlined.Email, contentDescription = null,
         modifier = Modifier.size(20.dp))
    Spacer(modifier = Modifier.width(6.dp))
    // The label's own semantics are cleared, so accessibility services skip it
    Text(text = stringResource(R.string.profile_support_email_short),
         modifier =
         Modifier.clearAndSetSemantics(fun SemanticsPropertyReceiver.() { }))
  }
}
