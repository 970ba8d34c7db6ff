/*
 * Wraps the search view model as a plain () -> Unit callback that calls clearRecentSearches each
 * time it is invoked.
 */
package com.rentador.android.ui.screens.search

import com.rentador.android.ui.viewmodels.SearchViewModel

internal class ClearRecentSearchesHandler(
    private val viewModel: SearchViewModel,
) : () -> Unit {
    override fun invoke() {
        viewModel.clearRecentSearches()
    }
}
