/*
 * Shows the admin list of account deletion requests using the view model's error, busy, items and
 * total state, and sends each action through a confirmation dialog. Tapping a request's button
 * only stores it in the local selection. The dialog then either clears the selection, or clears it
 * and calls process on the model. A load-more button appears while fewer items are shown than the
 * reported total, and a new error scrolls the list to its top so the error row can be seen.
 */
package com.rentador.android.ui.screens.admin

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Card
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.rentador.android.R
import com.rentador.android.data.model.AccountDeletionItem
import com.rentador.android.ui.viewmodels.AccountDeletionAdminViewModel

@Composable
fun AccountDeletionAdminContent(model: AccountDeletionAdminViewModel) {
    var selection by remember { mutableStateOf<AccountDeletionItem?>(null) }
    val listState = rememberLazyListState()
    // The effect is keyed on the error value, so it runs again only when the error changes, and a
    // null error never scrolls.
    LaunchedEffect(model.error) { if (model.error != null) listState.animateScrollToItem(0) }
    LazyColumn(
        modifier = Modifier.fillMaxSize(),
        state = listState,
        contentPadding = PaddingValues(16.dp),
        verticalArrangement = Arrangement.spacedBy(14.dp),
    ) {
        model.error?.let { error -> item { Text(stringResource(error), color = MaterialTheme.colorScheme.error) } }
        if (model.busy) item { CircularProgressIndicator() }
        if (!model.busy && model.items.isEmpty()) item { Text(stringResource(R.string.account_deletion_admin_empty)) }
        val models = model.items
        // Keys by id keep each row's state stable when loadMore appends items; duplicate ids in
        // items would make LazyColumn throw.
        items(models.size, key = { models[it].id }) { index ->
            val request = models[index]
            Card(Modifier.fillMaxWidth()) {
                OutlinedButton(onClick = { selection = request }) { AccountDeletionActionLabel(request) }
            }
        }
        if (model.items.size < model.total) item {
            TextButton(onClick = { model.loadMore() }) { Text(stringResource(R.string.account_deletion_admin_load_more)) }
        }
    }
    // Copying to a local val allows the non-null smart cast, and the dialog lambdas keep this
    // request even after the selection is cleared.
    val request = selection
    if (request != null) {
        AlertDialog(
            onDismissRequest = { selection = null },
            confirmButton = { TextButton({ selection = null; model.process(request) }) { AccountDeletionActionLabel(request) } },
            dismissButton = { TextButton(onClick = { selection = null }) { Text(stringResource(R.string.action_cancel)) } },
            title = { Text(stringResource(R.string.account_deletion_admin_confirm_title)) },
            text = { Text(stringResource(R.string.account_deletion_admin_confirm_message)) },
        )
    }
}
