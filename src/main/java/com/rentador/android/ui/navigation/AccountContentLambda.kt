package com.rentador.android.ui.navigation

import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import com.rentador.android.data.model.User
import com.rentador.android.ui.NotificationLaunchTarget
import com.rentador.android.ui.viewmodels.AuthUiState
import com.rentador.android.ui.viewmodels.AuthViewModel

/**
 * The signed-in account's content: MainScreen wired to authViewModel through AppNavigationContent.
 */
internal class AccountContentLambda(
    private val authViewModel: AuthViewModel,
    private val onConsumeNotificationTarget: () -> Unit,
    private val currentUserDelegate: State<User?>,
    private val isProfileRefreshingDelegate: State<Boolean>,
    private val uiStateDelegate: State<AuthUiState>,
    private val launchTargetDelegate: State<NotificationLaunchTarget?>,
) {
    @Composable
    operator fun invoke() {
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
