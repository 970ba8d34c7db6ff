/*
 * Shows one account deletion request to a moderator: name, email, localized status, reason, due
 * date, and preparation details when present. The prepare button does not call the server. It only
 * writes this request into the caller-owned preparation state and leaves the caller to act on it.
 * The button is disabled while the shared workspace state is busy.
 */
package com.rentador.android.ui.screens.admin

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import androidx.compose.ui.res.stringResource
import com.rentador.android.R
import com.rentador.android.data.model.AccountDeletionItem
import com.rentador.android.data.model.Permission
import com.rentador.android.data.model.User
import com.rentador.android.data.model.canModerate
import com.rentador.android.ui.screens.profile.accountDeletionStatus
import com.rentador.android.ui.viewmodels.ModeratorWorkspaceState

@Composable
internal fun ColumnScope.AccountDeletionRequestContent(request: AccountDeletionItem, user: User, preparation: MutableState<AccountDeletionItem?>, state: State<ModeratorWorkspaceState>) {
    Text(request.name, style = MaterialTheme.typography.titleMedium)
    Text(request.email)
    Text(stringResource(accountDeletionStatus(request.status)))
    Text(request.reason)
    // take(10) keeps only the first ten characters of dueAt, and shorter strings are kept whole.
    // The same cut is used for preparedAt below.
    Text(stringResource(R.string.account_deletion_due) + ": " + request.dueAt.take(10))
    request.preparedAt?.let { Text(stringResource(R.string.moderator_prepared, it.take(10))) }
    request.preparationNote?.let { Text(it) }
    // Needs both a status of exactly "pending" and the prepare permission. The click lambda is
    // remembered per request.
    if (request.status == "pending" && user.canModerate(Permission.ACCOUNT_DELETION_PREPARE)) TextButton(remember(request) { { preparation.value = request } }, enabled = !state.value.busy) { Text(stringResource(R.string.moderator_prepare_deletion_short)) }
}
