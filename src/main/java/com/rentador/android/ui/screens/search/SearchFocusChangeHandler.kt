/*
 * Wraps the search view model as a (Boolean) -> Unit callback that passes each focus flag straight
 * to onSearchFocusChanged.
 */
package com.rentador.android.ui.screens.search

import com.rentador.android.ui.viewmodels.SearchViewModel

internal class SearchFocusChangeHandler(
    private val viewModel: SearchViewModel,
) : (Boolean) -> Unit {
    override fun invoke(focused: Boolean) {
        viewModel.onSearchFocusChanged(focused)
    }
}
