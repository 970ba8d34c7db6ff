/*
 * Renders the body of an admin card that lists referrers, with a title, a total count, a search
 * field, pagination controls and either a spinner, an empty state or one row per referrer. All
 * data comes from an AdminReferralUiState snapshot plus the current search text, and every user
 * action is passed back through the callbacks supplied at construction. For each referrer row, the
 * newest statement that is still in draft or prepared status is looked up and handed to the row.
 * Call invoke from inside a card's column content.
 */
package com.rentador.android.ui.screens.admin

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Clear
import androidx.compose.material.icons.filled.Group
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.rentador.android.R
import com.rentador.android.data.model.DealerRegistrationItem
import com.rentador.android.ui.util.scaled
import com.rentador.android.ui.viewmodels.AdminReferralUiState

/**
 * Keeps no state of its own. Values are fixed at construction, so an updated query or state only
 * appears once a new instance is invoked.
 */
internal class AdminReferralReferrersCardContent(
    private val scale: Float,
    private val state: AdminReferralUiState,
    private val searchQuery: String,
    private val onSearchChange: (String) -> Unit,
    private val onPreviousPage: () -> Unit,
    private val onNextPage: () -> Unit,
    private val onRetry: () -> Unit,
    private val onOpenReferrerDetail: (String) -> Unit,
    private val onCreateStatement: (DealerRegistrationItem) -> Unit,
    private val onOpenStatement: (String) -> Unit
) {
    @Composable
    operator fun invoke(cardScope: ColumnScope) {
        Column(
            modifier = Modifier.padding(scaled(value = (16).dp, scale = scale)),
            verticalArrangement = Arrangement.spacedBy(
                space = scaled(
                    value = (12).dp,
                    scale = scale
                )
            )
        ) {
            Text(
                stringResource(R.string.admin_referrals_referrers_title),
                fontWeight = FontWeight.SemiBold,
                style = MaterialTheme.typography.titleMedium.copy(fontSize = scaled(
                    value = MaterialTheme.typography.titleMedium.fontSize,
                    scale = scale
                ))
            )
            // The count shown is state.total, which is separate from the number of referrers on
            // the current page (state.referrers.size, given to the pagination row).
            Text(
                stringResource(
                    R.string.admin_referrals_referrers_total,
                    numberFormatter.format(state.total)
                ),
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                style = MaterialTheme.typography.bodySmall.copy(fontSize = scaled(
                    value = MaterialTheme.typography.bodySmall.fontSize,
                    scale = scale
                ))
            )
            // The field is controlled: it shows searchQuery and sends each edit to onSearchChange,
            // so typed text only appears after the caller passes it back in.
            OutlinedTextField(
                searchQuery,
                onSearchChange,
                modifier = Modifier.fillMaxWidth(),
                label = { Text(stringResource(R.string.admin_referrals_referrers_search_label)) },
                placeholder = { Text(stringResource(R.string.admin_referrals_referrers_search_placeholder)) },
                trailingIcon = {
                    if (searchQuery.length > 0) {
                        IconButton(
                            onClick = { onSearchChange("") }
                        ) {
                            Icon(Icons.Default.Clear, contentDescription = null)
                        }
                    }
                },
                singleLine = true
            )
            AdminPaginationRow(
                state.total,
                state.limit,
                state.offset,
                state.referrers.size,
                onPreviousPage,
                onNextPage,
                state.hasMore,
                state.isLoading
            )
            // The spinner replaces the list only when nothing is loaded yet. While loading with
            // referrers already present, the else branch still draws the existing rows, and the
            // pagination row receives isLoading separately.
            if (state.isLoading && state.referrers.isEmpty()) {
                CircularProgressIndicator(color = AdminBlue)
            } else if (state.referrers.isEmpty()) {
                AdminEmptyState(
                    Icons.Default.Group,
                    stringResource(R.string.admin_referrals_referrers_empty_title),
                    stringResource(R.string.admin_referrals_referrers_empty_subtitle)
                )
                OutlinedButton(
                    onClick = onRetry
                ) {
                    Text(stringResource(R.string.admin_retry))
                }
            } else {
                Column(
                    verticalArrangement = Arrangement.spacedBy(
                        space = scaled(
                            value = (10).dp,
                            scale = scale
                        )
                    )
                ) {
                    // For each referrer, all of state.statements is filtered and sorted again.
                    // Example: statements A (draft, oldest), B (prepared, newer) and C (another
                    // status, newest) give B, because C is skipped by the status check. If no
                    // statement matches, existing is null.
                    for (item in state.referrers) {
                        // Newest statement of this referrer that is still a draft or prepared
                        val existing = state.statements
                            .filter { it.referrerUserId == item.id }
                            .sortedByDescending { it.createdAt }
                            .firstOrNull { it.status == "draft" || it.status == "prepared" }
                        // The detail and create lambdas capture this item, so each row reports its
                        // own referrer. onOpenStatement is passed through unchanged.
                        AdminReferralReferrerRow(
                            item,
                            existing,
                            { onOpenReferrerDetail(item.id) },
                            { onCreateStatement(item) },
                            onOpenStatement
                        )
                    }
                }
            }
        }
    }
}
