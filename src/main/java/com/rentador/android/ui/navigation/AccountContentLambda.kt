/*
 * Decides what a signed-in account sees each time it is invoked. A restricted user gets the dealer
 * application status with refresh, resubmit and logout. Every other case goes on to
 * AppNavigationContent. The class holds State objects rather than plain values, so each invocation
 * reads their current values.
 */
package com.rentador.android.ui.navigation

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.safeDrawingPadding
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.rentador.android.R
import com.rentador.android.data.model.User
import com.rentador.android.ui.NotificationLaunchTarget
import com.rentador.android.ui.screens.auth.DealerApplicationStatus
import com.rentador.android.ui.viewmodels.AuthUiState
import com.rentador.android.ui.viewmodels.AuthViewModel

/**
 * The signed-in account's content: MainScreen wired to authViewModel through AppNavigationContent,
 * or, for a dealer whose application is not approved yet, the application's status.
 */
internal class AccountContentLambda(
    private val authViewModel: AuthViewModel,
    private val onConsumeNotificationTarget: () -> Unit,
    private val currentUserDelegate: State<User?>,
    private val isProfileRefreshingDelegate: State<Boolean>,
    private val uiStateDelegate: State<AuthUiState>,
    private val launchTargetDelegate: State<NotificationLaunchTarget?>,
) {
    /**
     * Because invoke is an operator, an instance can be called like a composable function, for
     * example as account content passed elsewhere.
     */
    @Composable
    operator fun invoke() {
        // Reading State.value inside composition subscribes this content, so a change of user or
        // restriction recomposes it.
        val user = currentUserDelegate.value
        // The comparison with true lets a null user or an unrestricted one fall through to the
        // normal navigation.
        if (user?.isRestricted == true) {
            Surface(Modifier.fillMaxSize()) {
                Column(Modifier.safeDrawingPadding().padding(24.dp)) {
                    DealerApplicationStatus(
                        profile = user.dealerProfile,
                        refreshing = isProfileRefreshingDelegate.value,
                        error = uiStateDelegate.value.error,
                        onRefresh = authViewModel::refreshProfile,
                        onResubmit = authViewModel::resubmitDealerLicense,
                    )
                    // Logout stays available, so a restricted account is not stuck on the status
                    // view.
                    TextButton(onClick = authViewModel::logout) { Text(stringResource(R.string.profile_logout_button)) }
                }
            }
            // Returning here keeps the normal navigation from being composed beneath the status
            // view.
            return
        }
        // The State holders are passed on unread, so the content further down reads the latest
        // values.
        AppNavigationContent(
            authViewModel = authViewModel,
            currentUser = currentUserDelegate,
            isProfileRefreshing = isProfileRefreshingDelegate,
            uiState = uiStateDelegate,
            launchTarget = launchTargetDelegate,
            onConsumeNotificationTarget = onConsumeNotificationTarget,
        )
    }
}
