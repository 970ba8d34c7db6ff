/*
 * Shows a text button inside a lazy list item that sets a caller-owned MutableState flag to true,
 * so whatever reads that flag can reveal the details.
 */
package com.rentador.android.ui.screens.analytics

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.res.stringResource
import com.rentador.android.R

// Expands the details section; there is no way back from this button.
private fun onShowDetailsToggle(showDetails: MutableState<Boolean>) {
    showDetails.value = true
}

@Composable
internal fun LazyItemScope.ShowDetailsItem(showDetails: MutableState<Boolean>) {
    // This only writes the hoisted state and never reads it, so the label stays the same after the
    // details open.
    TextButton(onClick = { onShowDetailsToggle(showDetails) }) {
        Text(stringResource(R.string.business_show_details))
    }
}
