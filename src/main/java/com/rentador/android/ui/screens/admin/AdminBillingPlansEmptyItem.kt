/*
 * Fills a lazy list item with the shared admin empty state for billing plans. It shows a
 * description icon and the empty-list title and subtitle, and passes onRetry through unchanged.
 */
package com.rentador.android.ui.screens.admin

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Description
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import com.rentador.android.R

internal class AdminBillingPlansEmptyItem(
    private val onRetry: () -> Unit,
) {

    /**
     * The LazyItemScope receiver means it can only be invoked inside a lazy list item block.
     */
    @Composable
    operator fun LazyItemScope.invoke() {
        AdminEmptyState(
            icon = Icons.Outlined.Description,
            title = stringResource(R.string.admin_billing_plans_empty_title),
            subtitle = stringResource(R.string.admin_billing_plans_empty_subtitle),
            onRetry = onRetry,
        )
    }
}
