package com.rentador.android.ui.screens.offers

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.LocalOffer
import androidx.compose.runtime.Composer
import androidx.compose.runtime.State
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.sourceInformation
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart
import androidx.compose.ui.res.stringResource
import com.rentador.android.R
import com.rentador.android.ui.components.ActiveFilterChipSpec
import com.rentador.android.ui.screens.search.EmptyState
import com.rentador.android.ui.viewmodels.OffersUiState

/**
 * Empty-results item. The subtitle depends on whether a sort is set and whether any filter chips
 * are active.
 */
internal class EmptyOffersItem(
    private val activeFilters: List<ActiveFilterChipSpec>,
    private val uiStateDelegate: State<OffersUiState>,
) : Function3<LazyItemScope, Composer, Int, Unit> {

    override fun invoke(scope: LazyItemScope, composer: Composer, changed: Int) {
        var dirty = changed
        sourceInformation(composer, "C405@18488L48,406@18581L511,404@18436L751:OffersScreen.kt#fz91n3")
        if ((dirty and 0x11) == 16 && composer.skipping) {
            composer.skipToGroupEnd()
        } else {
            if (isTraceInProgress()) {
                traceEventStart(-1162779993, dirty, -1, "com.rentador.android.ui.screens.offers.OffersScreen.<anonymous>.<anonymous>.<anonymous>.<anonymous>.<anonymous> (OffersScreen.kt:404)")
            }
            val title = stringResource(R.string.offers_empty_title, composer, 0)
            val sort = this@EmptyOffersItem.uiStateDelegate.value.sort
            // A null or blank sort counts as no sort. With no sort, the filtered subtitle shows if
            // any chip is active, otherwise the plain one. Any non-blank sort takes precedence
            // over filters and shows the sort-specific message.
            EmptyState(title, stringResource(if (sort == null || sort.isBlank()) (if (this@EmptyOffersItem.activeFilters.isNotEmpty()) R.string.offers_empty_filtered_subtitle else R.string.offers_empty_subtitle) else R.string.working_feed_sort_empty, composer, 0), Icons.Default.LocalOffer, false, composer, 0, 8)
            if (isTraceInProgress()) {
                traceEventEnd()
            }
        }
    }
}
