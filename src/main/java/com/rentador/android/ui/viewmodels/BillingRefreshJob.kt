/*
 * Wraps one deferred billing snapshot read, passing along the stored loading flag.
 */
package com.rentador.android.ui.viewmodels

class BillingRefreshJob(
    private val viewModel: AuthViewModel,
    private val showLoading: Boolean,
) {
    suspend fun run() {
        viewModel.readBillingSnapshot(showLoading = showLoading)
    }
}
