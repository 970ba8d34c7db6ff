/*
 * Lazy-list item with a load-more button for offers, whose click calls the view model's loadMore.
 */
package com.rentador.android.ui.screens.offers

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.res.stringResource
import com.rentador.android.R
import com.rentador.android.ui.viewmodels.DealerProfileViewModel

internal class LoadMoreOffersItem(
    private val viewModel: DealerProfileViewModel,
) {
    @Composable
    operator fun LazyItemScope.invoke() {
        val loadMoreText = stringResource(R.string.offers_load_more)
        // Remembered per view model, so the button receives the same onClick instance between
        // recompositions.
        val loadMore: () -> Unit = remember(viewModel) {
            { viewModel.loadMore() }
        }
        DealerProfileLoadMoreButton(
            label = loadMoreText,
            onClick = loadMore,
        )
    }
}
