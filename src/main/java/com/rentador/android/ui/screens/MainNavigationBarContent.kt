/*
 * Returns a lambda, run later inside the bar's row, that adds one NavigationBarItem per available
 * tab, in list order. The lambda reads and writes the MutableState holders it captures, so a tap
 * updates the selected tab, the pending admin sub-tab and the opened dealer profile in the
 * caller's state. Icons are short text glyphs and labels are string resources; the unread count
 * changes only the profile icon, and compactBottomBar only changes font sizes.
 */
package com.rentador.android.ui.screens

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.NavigationBarItem
import androidx.compose.material3.NavigationBarItemDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp
import com.rentador.android.R
import com.rentador.android.ui.screens.admin.AdminTab

/**
 * The bottom bar's tab items, to be run inside a NavigationBar's row. Tapping a tab selects it and
 * closes an opened dealer profile; leaving Admin drops a requested admin sub-tab.
 */
internal fun mainNavigationBarContent(
    availableTabs: List<MainTab>,
    selectedTabState: MutableState<MainTab>,
    requestedAdminTabState: MutableState<AdminTab?>,
    openedDealerProfileState: MutableState<DealerProfileNavState?>,
    notificationsUnreadCount: Int,
    compactBottomBar: Boolean,
): @Composable RowScope.() -> Unit = {
    availableTabs.forEach { tab ->
        val selected = tab == selectedTabState.value
        // A tap selects the tab and clears the opened dealer profile, so the tab's content shows
        // again. A requested admin sub-tab survives only a tap on Admin itself, and tapping the
        // tab already selected still closes the dealer profile.
        NavigationBarItem(
            selected = selected,
            onClick = {
                selectedTabState.value = tab
                if (tab != MainTab.ADMIN) {
                    requestedAdminTabState.value = null
                }
                openedDealerProfileState.value = null
            },
            colors = NavigationBarItemDefaults.colors(
                selectedIconColor = MobileUi.lilacStrong,
                selectedTextColor = MobileUi.lilacStrong,
                indicatorColor = MobileUi.cardSoft,
                unselectedIconColor = MobileUi.textFaint,
                unselectedTextColor = MobileUi.textFaint,
            ),
            icon = {
                val iconText = when (tab) {
                    MainTab.OFFERS -> ">_"
                    MainTab.SEARCH -> "?"
                    // An unread count above zero is added to the glyph, so 3 unread gives "@3",
                    // shown as "[@3]" while selected. Zero or a negative count gives the bare
                    // glyph.
                    MainTab.PROFILE -> if (notificationsUnreadCount > 0) "@$notificationsUnreadCount" else "@"
                    MainTab.ANALYTICS -> "#"
                    MainTab.ADMIN -> "!"
                }
                Text(
                    text = if (selected) "[$iconText]" else iconText,
                    fontSize = if (compactBottomBar) 11.sp else 12.sp,
                    fontWeight = if (selected) FontWeight.Bold else FontWeight.Medium
                )
            },
            label = {
                Text(
                    text = when (tab) {
                        // Labels stay on one line without wrapping, and the compact bar uses 11sp
                        // instead of 13sp.
                        MainTab.OFFERS -> stringResource(R.string.main_offers)
                        MainTab.SEARCH -> stringResource(R.string.main_search)
                        MainTab.PROFILE -> stringResource(R.string.main_profile)
                        MainTab.ANALYTICS -> stringResource(R.string.main_analytics)
                        MainTab.ADMIN -> stringResource(R.string.main_admin)
                    },
                    maxLines = 1,
                    softWrap = false,
                    fontSize = if (compactBottomBar) 11.sp else 13.sp,
                    fontWeight = if (selected) FontWeight.Bold else FontWeight.Medium
                )
            }
        )
    }
}
