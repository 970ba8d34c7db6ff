/*
 * Fetches a dealer's license file through the view model and opens it, and shows a snackbar if
 * opening fails.
 */
package com.rentador.android.ui.screens.admin

import android.content.Context

import androidx.compose.material3.SnackbarHostState

import com.rentador.android.ui.viewmodels.DealerRegistrationsViewModel

internal suspend fun downloadDealerLicense(
    dealerViewModel: DealerRegistrationsViewModel,
    userId: String,
    context: Context,
    snackbarHostState: SnackbarHostState
) {
    // A null download ends here without any snackbar, so only errors thrown while opening are
    // reported.
    val data = dealerViewModel.downloadLicenseFile(userId) ?: return
    runCatching { openDownloadedAdminFile(context, data) }.onFailure { throwable ->
        snackbarHostState.showSnackbar(throwable.message ?: "Failed to open downloaded file")
    }
}
