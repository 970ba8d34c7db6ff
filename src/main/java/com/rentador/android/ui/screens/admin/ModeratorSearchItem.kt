/*
 * Provides a search field and button for one moderator section. The typed text lives in saveable
 * local state, and pressing the button hands it to the model's search. The button is disabled
 * while the shared workspace state is busy.
 */
package com.rentador.android.ui.screens.admin

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import com.rentador.android.R
import com.rentador.android.data.model.ModeratorSection
import com.rentador.android.ui.viewmodels.ModeratorWorkspaceState
import com.rentador.android.ui.viewmodels.ModeratorWorkspaceViewModel

@Composable
internal fun LazyItemScope.ModeratorSearchItem(section: ModeratorSection, model: ModeratorWorkspaceViewModel, state: State<ModeratorWorkspaceState>) {
    // Keyed by section, so switching sections starts with an empty query. The text is kept across
    // configuration changes.
    val query = rememberSaveable(section) { mutableStateOf("") }
    // Input is capped at 200 characters, so a pasted 250-character string keeps only its first
    // 200.
    OutlinedTextField(query.value, { query.value = it.take(200) }, Modifier.fillMaxWidth(), label = { Text(stringResource(R.string.moderator_search_field)) }, singleLine = true)
    // The query State object stays the same, so the remembered lambda reads query.value when
    // clicked and sends the current text.
    TextButton(onClick = remember(model, query) { { model.search(query.value) } }, enabled = !state.value.busy) { Text(stringResource(R.string.search)) }
}
