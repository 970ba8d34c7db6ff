/*
 * Wraps the search view model as a (String) -> Unit callback that hands each received search
 * string to removeRecentSearch unchanged.
 */
package com.rentador.android.ui.screens.search

import com.rentador.android.ui.viewmodels.SearchViewModel

internal class RemoveRecentSearchHandler(
    private val viewModel: SearchViewModel,
) : (String) -> Unit {
    override fun invoke(search: String) {
        viewModel.removeRecentSearch(search)
    }
}
