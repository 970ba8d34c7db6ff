/*
 * Provides reusable row content with the shared close label; the RowScope receiver only lets it
 * fill a row slot.
 */
package com.rentador.android.ui.screens.profile

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource

import com.rentador.android.R

internal val profileScreenLambda11: @Composable RowScope.() -> Unit =
    {
        Text(text = stringResource(R.string.common_close))
    }
