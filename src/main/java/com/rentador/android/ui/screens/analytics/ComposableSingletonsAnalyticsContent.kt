/*
 * Holds two composable row-content lambdas with identical bodies, each rendering the common retry
 * string as a Text inside a RowScope.
 */
package com.rentador.android.ui.screens.analytics

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import com.rentador.android.R

internal object ComposableSingletonsAnalyticsContent {
    val retryButtonLabel: @Composable RowScope.() -> Unit = @Composable {
        Text(stringResource(R.string.common_retry))
    }

    val retryActionLabel: @Composable RowScope.() -> Unit = @Composable {
        Text(stringResource(R.string.common_retry))
    }
}
