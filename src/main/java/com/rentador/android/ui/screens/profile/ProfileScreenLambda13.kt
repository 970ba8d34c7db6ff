/*
 * Renders the account deletion content as a single lazy list item.
 */
package com.rentador.android.ui.screens.profile

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

internal val profileScreenLambda13: @Composable LazyItemScope.() -> Unit =
    {
        AccountDeletionContent()
    }
