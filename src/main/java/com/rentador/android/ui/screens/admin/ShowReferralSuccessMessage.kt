/*
 * Shows the referral success message in a snackbar when the REFERRALS tab is selected, then asks
 * the view model to clear it.
 */
package com.rentador.android.ui.screens.admin

import androidx.compose.material3.SnackbarHostState
import androidx.compose.runtime.MutableState
import com.rentador.android.ui.viewmodels.AdminReferralViewModel

internal suspend fun ShowReferralSuccessMessage(
    snackbarHostState: SnackbarHostState,
    referralSuccessMessage: String?,
    selectedTab: MutableState<AdminTab>,
    referralViewModel: AdminReferralViewModel
) {
    if (selectedTab.value == AdminTab.REFERRALS) {
        referralSuccessMessage?.let { msg ->
            snackbarHostState.showSnackbar(msg)
            // If the coroutine is cancelled while showSnackbar suspends, this clear is skipped.
            referralViewModel.clearSuccessMessage()
        }
    }
}
