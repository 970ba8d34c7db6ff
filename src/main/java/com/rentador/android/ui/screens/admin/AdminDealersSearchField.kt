/*
 * Shows the admin dealer search box as a lazy-list item. Typing writes straight into the
 * caller-owned query state, while the clear button goes through onSearchChange with an empty
 * string instead of touching that state itself.
 */
package com.rentador.android.ui.screens.admin

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Clear
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource

import com.rentador.android.R

internal class AdminDealersSearchField(
    private val dealerSearchQuery: MutableState<String>,
    private val onSearchChange: (String) -> Unit,
) : @Composable (LazyItemScope) -> Unit {
    @Composable
    override fun invoke(scope: LazyItemScope) {
        OutlinedTextField(
            value = dealerSearchQuery.value,
            onValueChange = { dealerSearchQuery.value = it },
            modifier = Modifier.fillMaxWidth(),
            label = { Text(stringResource(R.string.admin_dealer_search_label)) },
            placeholder = { Text(stringResource(R.string.admin_dealer_search_placeholder)) },
            // Clear button, shown only while a query is entered
            trailingIcon = {
                if (dealerSearchQuery.value.isNotEmpty()) {
                    // Clearing sends "" to onSearchChange rather than writing dealerSearchQuery,
                    // so the field stays filled unless that state is reset elsewhere, such as by
                    // the callback.
                    IconButton(onClick = { onSearchChange("") }) {
                        Icon(Icons.Default.Clear, contentDescription = null)
                    }
                }
            },
            singleLine = true
        )
    }
}
