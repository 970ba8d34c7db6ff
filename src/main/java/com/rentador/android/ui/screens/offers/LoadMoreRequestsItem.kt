/*
 * Lazy-list item with a load-more button for requests; only its label differs from the offers
 * variant, since both call loadMore on the view model.
 */
package com.rentador.android.ui.screens.offers

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.res.stringResource
import com.rentador.android.R
import com.rentador.android.ui.viewmodels.DealerProfileViewModel

internal class LoadMoreRequestsItem(
    private val viewModel: DealerProfileViewModel,
) {
    @Composable
    operator fun LazyItemScope.invoke() {
        val loadMoreText = stringResource(R.string.dealer_profile_load_more_requests)
        // Remembered per view model, so onClick keeps one instance between recompositions.
        val loadMore: () -> Unit = remember(viewModel) {
            { viewModel.loadMore() }
        }
        DealerProfileLoadMoreButton(
            label = loadMoreText,
            onClick = loadMore,
        )
    }
}
