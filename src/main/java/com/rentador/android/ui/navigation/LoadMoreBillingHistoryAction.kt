/*
 * Adapts the view model's load-more billing call into a no-argument () -> Unit callback.
 */
package com.rentador.android.ui.navigation

import com.rentador.android.ui.viewmodels.AuthViewModel

class LoadMoreBillingHistoryAction(
    private val viewModel: AuthViewModel
) : () -> Unit {
    override fun invoke() {
        viewModel.loadMoreBillingHistory()
    }
}
