/*
 * Shows the empty-offers placeholder and picks its subtitle from the current sort value and from
 * whether any filters are active.
 */
package com.rentador.android.ui.screens.offers

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.LocalOffer
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.res.stringResource
import com.rentador.android.R
import com.rentador.android.ui.components.ActiveFilterChipSpec
import com.rentador.android.ui.screens.search.EmptyState
import com.rentador.android.ui.viewmodels.OffersUiState

internal class EmptyOffersItem(
    private val activeFilters: List<ActiveFilterChipSpec>,
    private val uiStateDelegate: State<OffersUiState>,
) {

    @Composable
    operator fun LazyItemScope.invoke() {
        val title = stringResource(R.string.offers_empty_title)
        val sort = uiStateDelegate.value.sort
        // A non-blank sort always selects the sort-specific message. Otherwise active filters
        // decide between the filtered and plain subtitles. For example, sort "" with one filter
        // gives the filtered subtitle.
        EmptyState(title, stringResource(if (sort == null || sort.isBlank()) (if (activeFilters.isNotEmpty()) R.string.offers_empty_filtered_subtitle else R.string.offers_empty_subtitle) else R.string.working_feed_sort_empty), Icons.Default.LocalOffer)
    }
}
