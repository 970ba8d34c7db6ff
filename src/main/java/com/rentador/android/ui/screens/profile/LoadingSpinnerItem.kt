/*
 * Shows an indeterminate circular progress indicator as one lazy list item, with no progress value
 * or size set.
 */
package com.rentador.android.ui.screens.profile

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.runtime.Composable

internal val loadingSpinnerItem: @Composable LazyItemScope.() -> Unit =
    {
        CircularProgressIndicator()
    }
