/*
 * Fetches a referral statement's CSV by id and opens it, and shows a snackbar if opening throws.
 */
package com.rentador.android.ui.screens.admin

import android.content.Context

import androidx.compose.material3.SnackbarHostState

import com.rentador.android.R
import com.rentador.android.ui.viewmodels.AdminReferralViewModel

internal suspend fun downloadStatementCsv(
    referralViewModel: AdminReferralViewModel,
    statementId: String,
    context: Context,
    snackbarHostState: SnackbarHostState
) {
    val data = referralViewModel.downloadStatementCsv(statementId) ?: return
    // The snackbar shows the exception's message, or a localized string when that message is null.
    runCatching { openDownloadedAdminFile(context, data) }.onFailure { throwable ->
        snackbarHostState.showSnackbar(
            message = throwable.message ?: context.getString(R.string.admin_referrals_error_file_open)
        )
    }
}
