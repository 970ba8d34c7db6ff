/*
 * Supplies a row title that shows the account-deletion string stretched to the row's full width.
 */
package com.rentador.android.ui.screens.profile

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import com.rentador.android.R

internal object AccountDeletionTitleSlot {
  /**
   * Because this field is mutable, assigning a new lambda changes what every later composition of
   * this slot shows.
   */
  @JvmField
  public var content: @Composable RowScope.() -> Unit = {
    Text(text = stringResource(R.string.account_deletion_title),
         modifier = Modifier.fillMaxWidth())
  }
}
