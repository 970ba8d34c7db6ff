/*
 * Places the history row inside a profile navigation group, as one item of the profile screen's
 * lazy list.
 */
package com.rentador.android.ui.screens.profile

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

@Composable
internal fun LazyItemScope.HistoryNavigationItem(profileRoute: MutableState<String>) {
    ProfileNavigationGroup {
        HistoryNavigationRow(profileRoute)
    }
}
