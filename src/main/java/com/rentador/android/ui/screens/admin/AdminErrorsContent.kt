/*
 * Shows the app errors in MobileErrorsUiState as one scrolling list, choosing exactly one of four
 * layouts: a loading row, a failure placeholder, an empty placeholder, or the error cards with an
 * optional load-more footer. Refresh and load-more are only forwarded as callbacks, and the caller
 * owns the state and updates it. isLoading covers both the first load and later pages, which are
 * told apart by whether errors already holds items.
 */
package com.rentador.android.ui.screens.admin

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.BugReport
import androidx.compose.material.icons.outlined.ErrorOutline
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.rentador.android.R
import com.rentador.android.ui.util.rememberCompactScale
import com.rentador.android.ui.util.scaled
import com.rentador.android.ui.viewmodels.MobileErrorsUiState

/** The errors tab: app errors reported from devices, grouped by the server, with load more. */
@Composable
internal fun AdminErrorsContent(
    state: MobileErrorsUiState,
    onRefresh: () -> Unit,
    onLoadMore: () -> Unit,
) {
    val scale = rememberCompactScale()
    // Reading error into a local lets the null check below pass it as a non-null String to
    // subtitle.
    val error = state.error
    LazyColumn(
        modifier = Modifier.fillMaxSize(),
        contentPadding = PaddingValues(16.dp.scaled(scale)),
        verticalArrangement = Arrangement.spacedBy(10.dp.scaled(scale)),
    ) {
        // Branches are tried in order, so loading wins over a failure. For example, isLoading
        // true, error set and errors empty show only the loading row. Once errors has items,
        // neither flag hides the list.
        when {
            state.isLoading && state.errors.isEmpty() -> item { AdminLoadingRow(stringResource(R.string.admin_loading_errors)) }
            error != null && state.errors.isEmpty() -> item {
                AdminEmptyState(
                    icon = Icons.Outlined.ErrorOutline,
                    title = stringResource(R.string.admin_error_errors_title),
                    subtitle = error,
                    onRetry = onRefresh,
                )
            }
            // Retry is offered here as well, so an empty list can be checked again for new
            // reports.
            state.errors.isEmpty() -> item {
                AdminEmptyState(
                    icon = Icons.Outlined.BugReport,
                    title = stringResource(R.string.admin_errors_empty_title),
                    subtitle = stringResource(R.string.admin_errors_empty_subtitle),
                    onRetry = onRefresh,
                )
            }
            else -> {
                // Keying by id keeps each card's identity stable when a page is appended. The ids
                // must be unique, because LazyColumn rejects duplicate keys.
                items(state.errors, key = { it.id }) { mobileError ->
                    Card(
                        modifier = Modifier.fillMaxWidth(),
                        colors = CardDefaults.cardColors(containerColor = MaterialTheme.colorScheme.surface),
                    ) {
                        MobileErrorCardContent(scale, mobileError)
                    }
                }
                // The footer exists only while more pages remain. A failed next page leaves the
                // list visible, and the button returns once isLoading clears.
                if (state.hasMore) {
                    item {
                        Box(modifier = Modifier.fillMaxWidth(), contentAlignment = Alignment.Center) {
                            // While a page loads, the spinner replaces the button, so onLoadMore
                            // cannot be tapped again mid-request.
                            if (state.isLoading) {
                                CircularProgressIndicator()
                            } else {
                                TextButton(
                                    onClick = onLoadMore,
                                    colors = ButtonDefaults.textButtonColors(contentColor = AdminPrimary),
                                ) { Text(stringResource(R.string.admin_load_more)) }
                            }
                        }
                    }
                }
            }
        }
    }
}
