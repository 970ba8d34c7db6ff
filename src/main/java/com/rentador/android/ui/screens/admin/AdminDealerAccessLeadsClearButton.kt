/*
 * Clear icon for the lead search field, shown only while the query is non-empty.
 */
package com.rentador.android.ui.screens.admin

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Clear
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

internal class AdminDealerAccessLeadsClearButton(
  private val leadSearchQuery: MutableState<String>,
  private val onSearchChange: (String) -> Unit,
) {
  @Composable
  operator fun invoke() {
    if (leadSearchQuery.value.isNotEmpty()) {
      // Both the local text and the committed search are reset. `onSearchChange` gets "" at once,
      // without the 900 ms pause that `debounceLeadSearch` applies to typed text.
      IconButton(
        onClick = {
          leadSearchQuery.value = ""
          onSearchChange("")
        },
      ) {
        Icon(
          imageVector = Icons.Outlined.Clear,
          contentDescription = "Clear search",
        )
      }
    }
  }
}
