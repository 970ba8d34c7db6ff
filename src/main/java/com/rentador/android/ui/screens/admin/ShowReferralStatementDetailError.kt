/*
 * Shows the referral statement detail error in a snackbar only on the REFERRALS tab; on any other
 * tab this call leaves the error uncleared.
 */
package com.rentador.android.ui.screens.admin

import androidx.compose.material3.SnackbarHostState
import androidx.compose.runtime.MutableState
import com.rentador.android.ui.viewmodels.AdminReferralViewModel

internal suspend fun ShowReferralStatementDetailError(
    snackbarHostState: SnackbarHostState,
    referralStatementDetailError: String?,
    selectedTab: MutableState<AdminTab>,
    referralViewModel: AdminReferralViewModel
) {
    if (selectedTab.value == AdminTab.REFERRALS) {
        referralStatementDetailError?.let { msg ->
            snackbarHostState.showSnackbar(msg)
            // This clear runs after showSnackbar returns, since showSnackbar suspends until
            // dismissal.
            referralViewModel.clearStatementDetail()
        }
    }
}
