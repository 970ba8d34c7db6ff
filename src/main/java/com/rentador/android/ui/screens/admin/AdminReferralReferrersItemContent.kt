/*
 * Places the referrers card in a lazy list item. The typed search text lives in a MutableState
 * owned by the caller, and createStatementFor records the registration chosen for a new statement.
 * Typing only updates the local text. The search callback is called here only when the field is
 * cleared, so non-empty text is applied elsewhere.
 */
package com.rentador.android.ui.screens.admin

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember

import com.rentador.android.data.model.DealerRegistrationItem
import com.rentador.android.ui.viewmodels.AdminReferralUiState

@Composable
internal fun LazyItemScope.AdminReferralReferrersItemContent(
    state: AdminReferralUiState,
    onRetry: () -> Unit,
    referralSearchQuery: MutableState<String>,
    onSearchChange: (String) -> Unit,
    onPreviousPage: () -> Unit,
    onNextPage: () -> Unit,
    onOpenReferrerDetail: (String) -> Unit,
    onOpenReferralStatementDetail: (String) -> Unit,
    createStatementFor: MutableState<DealerRegistrationItem?>,
) {
    // Reading the value here makes this item recompose whenever the query changes.
    val searchQuery = referralSearchQuery.value
    // Keyed on both the state and the callback, so the lambda is rebuilt if either is replaced.
    val onQueryChange =
        remember(referralSearchQuery, onSearchChange) {
            { it: String ->
                referralSearchQuery.value = it
                // A cleared field is applied right away instead of waiting for the debounce.
                if (it.isEmpty()) {
                    onSearchChange("")
                }
            }
        }
    // Only stores the chosen registration. Whatever observes createStatementFor acts on it.
    val onCreateStatement =
        remember {
            { it: DealerRegistrationItem -> createStatementFor.value = it }
        }
    AdminReferralReferrersCard(
        state = state,
        onRetry = onRetry,
        searchQuery = searchQuery,
        onSearchChange = onQueryChange,
        onPreviousPage = onPreviousPage,
        onNextPage = onNextPage,
        onOpenReferrerDetail = onOpenReferrerDetail,
        onCreateStatement = onCreateStatement,
        onOpenStatementDetail = onOpenReferralStatementDetail,
    )
}
