/*
 * Full-width single-line search box for dealer access leads that stores every keystroke in
 * `leadSearchQuery` without committing it. The field never calls `onSearchChange` itself and only
 * hands it to the clear button.
 */
package com.rentador.android.ui.screens.admin

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier

internal class AdminDealerAccessLeadsSearchField(
  private val leadSearchQuery: MutableState<String>,
  private val onSearchChange: (String) -> Unit,
) {
  @Composable
  operator fun LazyItemScope.invoke() {
    // The trailing icon is rebuilt on each recomposition and renders nothing while the query is
    // empty.
    OutlinedTextField(
      value = leadSearchQuery.value,
      onValueChange = { leadSearchQuery.value = it },
      modifier = Modifier.fillMaxWidth(),
      singleLine = true,
      label = { Text("Search leads") },
      placeholder = { Text("Name, email, dealer…") },
      trailingIcon = {
        AdminDealerAccessLeadsClearButton(leadSearchQuery, onSearchChange).invoke()
      },
    )
  }
}
