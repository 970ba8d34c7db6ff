/*
 * Provides reusable row content that shows the localized logout label, suited to a button's
 * content slot, with no modifier.
 */
package com.rentador.android.ui.screens.profile

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource

import com.rentador.android.R

internal val profileScreenLambda12: @Composable RowScope.() -> Unit =
    {
        Text(text = stringResource(R.string.profile_logout_button))
    }
