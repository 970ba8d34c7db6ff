/*
 * Shows the referral detail error in a snackbar only while the REFERRALS tab is selected, then
 * clears it.
 */
package com.rentador.android.ui.screens.admin

import androidx.compose.material3.SnackbarHostState
import androidx.compose.runtime.MutableState
import com.rentador.android.ui.viewmodels.AdminReferralViewModel

internal suspend fun ShowReferralDetailError(
    snackbarHostState: SnackbarHostState,
    referralDetailError: String?,
    selectedTab: MutableState<AdminTab>,
    referralViewModel: AdminReferralViewModel
) {
    if (selectedTab.value == AdminTab.REFERRALS) {
        referralDetailError?.let { msg ->
            snackbarHostState.showSnackbar(msg)
            // showSnackbar suspends until the snackbar is dismissed, so the error is cleared only
            // afterwards.
            referralViewModel.clearDetail()
        }
    }
}
