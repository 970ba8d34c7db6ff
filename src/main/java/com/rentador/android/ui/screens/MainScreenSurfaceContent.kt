/*
 * Builds the bottom navigation area as a composable lambda: a surface holding a faint divider
 * above a fixed-height NavigationBar. The tab items come from mainNavigationBarContent, which
 * receives the shared tab, admin-tab and dealer-profile states so tapping an item can change them.
 * When forcePasswordChangeRequired is true, the lambda emits nothing.
 */
package com.rentador.android.ui.screens

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.NavigationBar
import androidx.compose.material3.Surface
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp

import com.rentador.android.ui.screens.admin.AdminTab

/**
 * All arguments are captured when the lambda is built. The flag and tab list only change when the
 * caller builds the lambda again, while the MutableState holders stay shared with the rest of the
 * main screen.
 */
@Composable
private fun mainScreenSurfaceContent(
    forcePasswordChangeRequired: Boolean,
    availableTabs: List<MainTab>,
    selectedTabState: MutableState<MainTab>,
    requestedAdminTabState: MutableState<AdminTab?>,
    openedDealerProfileState: MutableState<DealerProfileNavState?>,
    notificationsUnreadCount: Int,
    compactBottomBar: Boolean
): @Composable () -> Unit {
    return {
        // The bottom bar is hidden while a password change is forced.
        if (!forcePasswordChangeRequired) {
            // Zero tonal elevation keeps the bar the plain surface color, with no elevation tint.
            Surface(
                color = MaterialTheme.colorScheme.surface,
                tonalElevation = 0.dp
            ) {
                Column {
                    // The outline color at 0.7 alpha draws a softer line than the full outline
                    // color would.
                    HorizontalDivider(
                        color = MaterialTheme.colorScheme.outline.copy(alpha = 0.7f)
                    )
                    // Padding is applied before height, so the items get 68dp and the system
                    // navigation inset is added below them. The zero windowInsets stop
                    // NavigationBar from adding that inset a second time, and the transparent
                    // container lets the Surface color show through.
                    NavigationBar(
                        modifier = Modifier
                            .navigationBarsPadding()
                            .height(68.dp),
                        containerColor = Color.Transparent,
                        tonalElevation = 0.dp,
                        windowInsets = WindowInsets(0, 0, 0, 0)
                    ) {
                        // Invoking with this passes the NavigationBar's RowScope as the receiver,
                        // so the items built there are laid out in the bar's row.
                        mainNavigationBarContent(
                            availableTabs = availableTabs,
                            selectedTabState = selectedTabState,
                            requestedAdminTabState = requestedAdminTabState,
                            openedDealerProfileState = openedDealerProfileState,
                            notificationsUnreadCount = notificationsUnreadCount,
                            compactBottomBar = compactBottomBar
                        ).invoke(this)
                    }
                }
            }
        }
    }
}
