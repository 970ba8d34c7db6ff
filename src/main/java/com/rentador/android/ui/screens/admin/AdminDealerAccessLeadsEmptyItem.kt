/*
 * Renders the empty-state row of the leads list. It shows a message icon, a title and subtitle
 * read from string resources, and a retry control that runs the supplied onRetry callback.
 */
package com.rentador.android.ui.screens.admin

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.Message
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import com.rentador.android.R

internal class AdminDealerAccessLeadsEmptyItem(
    private val onRetry: () -> Unit
) {
    @Composable
    operator fun invoke(scope: LazyItemScope) {
        // Both strings are resolved during composition.
        AdminEmptyState(
            icon = Icons.AutoMirrored.Filled.Message,
            title = stringResource(R.string.admin_leads_empty_title),
            subtitle = stringResource(R.string.admin_leads_empty_subtitle),
            onRetry = onRetry
        )
    }
}
