/*
 * Holds five composable lambdas, each created once and kept in a field so the same instance can be
 * passed as slot content rather than building a new lambda on every recomposition. Three draw
 * outlined icons with localized content descriptions, and two draw text labels inside a RowScope,
 * as button content slots provide. The fields share no state and need no call order. Each one
 * reads its string resources only when it is composed, so the text follows the current locale.
 */
package com.rentador.android.ui.screens.profile

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.ChevronRight
import androidx.compose.material.icons.outlined.NotificationsNone
import androidx.compose.material.icons.outlined.Refresh
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.Composer
import androidx.compose.runtime.internal.composableLambdaInstance
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp

import com.rentador.android.R
import com.rentador.android.ui.theme.action
import com.rentador.android.ui.theme.espresso

/**
 * Needed because each composableLambdaInstance result is cast to a plain function type, a cast the
 * compiler cannot check.
 */
@Suppress("UNCHECKED_CAST")
object `ComposableSingletons$ProfileDestinationsKt` {
    /**
     * Chevron icon whose content description is the shared close string, drawn with Icon's default
     * size and tint.
     */
    internal val closeChevronIcon: (Composer, Int) -> Unit =
        composableLambdaInstance(-711343720, false, @Composable {
                Icon(
                    imageVector = Icons.Outlined.ChevronRight,
                    contentDescription = stringResource(R.string.common_close),
                )
            }) as (Composer, Int) -> Unit
    /**
     * Refresh icon tinted with the theme's action color, keeping the default size.
     */
    internal val refreshNotificationsIcon: (Composer, Int) -> Unit =
        composableLambdaInstance(197967530, false, @Composable {
                Icon(
                    imageVector = Icons.Outlined.Refresh,
                    contentDescription = stringResource(R.string.profile_notifications_refresh),
                    tint = action,
                )
            }) as (Composer, Int) -> Unit
    /**
     * Fixed at 22 dp and tinted espresso, unlike the other two icons, which keep Icon's default
     * size.
     */
    internal val notificationsBellIcon: (Composer, Int) -> Unit =
        composableLambdaInstance(-802211069, false, @Composable {
                Icon(
                    imageVector = Icons.Outlined.NotificationsNone,
                    contentDescription = stringResource(R.string.profile_notifications_button),
                    modifier = Modifier.size(22.dp),
                    tint = espresso,
                )
            }) as (Composer, Int) -> Unit
    /**
     * Ignores its RowScope receiver, so it fits any slot that supplies a row, such as button
     * content.
     */
    internal val retryButtonLabel: (RowScope, Composer, Int) -> Unit =
        composableLambdaInstance(-1296046891, false, @Composable { _: RowScope ->
                Text(text = stringResource(R.string.common_retry))
            }) as (RowScope, Composer, Int) -> Unit
    /**
     * Same shape as the retry label, showing the text for opening notifications.
     */
    internal val openNotificationButtonLabel: (RowScope, Composer, Int) -> Unit =
        composableLambdaInstance(-391599397, false, @Composable { _: RowScope ->
                Text(text = stringResource(R.string.profile_notifications_open))
            }) as (RowScope, Composer, Int) -> Unit
}
