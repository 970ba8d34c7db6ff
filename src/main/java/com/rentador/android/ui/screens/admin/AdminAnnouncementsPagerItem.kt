/*
 * Bundles a paged announcements state with its previous-page and next-page callbacks so the pager
 * composable can be drawn as a lazy list item, passing all three through unchanged.
 */
package com.rentador.android.ui.screens.admin

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import com.rentador.android.ui.viewmodels.AdminAnnouncementsUiState

internal class AdminAnnouncementsPagerItem(
    private val state: AdminAnnouncementsUiState,
    private val onPreviousPage: () -> Unit,
    private val onNextPage: () -> Unit,
) {
    @Composable
    operator fun invoke(scope: LazyItemScope) {
        AdminAnnouncementsPager(
            state = state,
            onPreviousPage = onPreviousPage,
            onNextPage = onNextPage,
        )
    }
}
