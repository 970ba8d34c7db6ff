/*
 * Stores, as one reusable value, row content that shows the account deletion title as text.
 */
package com.rentador.android.ui.screens.profile

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource

import com.rentador.android.R

/**
 * fillMaxWidth makes the text span the whole row instead of shrinking to fit its content.
 */
internal val accountDeletionTitle: @Composable RowScope.() -> Unit =
    {
        Text(
            text = stringResource(R.string.account_deletion_title),
            modifier = Modifier.fillMaxWidth(),
        )
    }
