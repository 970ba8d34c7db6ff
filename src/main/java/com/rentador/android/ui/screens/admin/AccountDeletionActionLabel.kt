/*
 * Picks the action label for an account deletion request: only the exact status "pending" gets the
 * begin label, and every other status, including unknown ones, gets the complete label.
 */
package com.rentador.android.ui.screens.admin

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import com.rentador.android.R
import com.rentador.android.data.model.AccountDeletionItem

@Composable
internal fun RowScope.AccountDeletionActionLabel(request: AccountDeletionItem) {
    Text(
        stringResource(
            if (request.status == "pending") R.string.account_deletion_admin_begin
            else R.string.account_deletion_admin_complete,
        ),
    )
}
