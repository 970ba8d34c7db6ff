/*
 * Offers a retry button in a lazy list that asks the workspace model to load again, passing true.
 * The button stays disabled while the shared state is busy.
 */
package com.rentador.android.ui.screens.admin

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import androidx.compose.ui.res.stringResource
import com.rentador.android.R
import com.rentador.android.ui.viewmodels.ModeratorWorkspaceState
import com.rentador.android.ui.viewmodels.ModeratorWorkspaceViewModel

@Composable
internal fun LazyItemScope.ReloadItem(model: ModeratorWorkspaceViewModel, state: State<ModeratorWorkspaceState>) {
    // The lambda is keyed on model, so onClick stays the same across recompositions.
    TextButton(onClick = remember(model) { { model.load(true) } }, enabled = !state.value.busy) { Text(stringResource(R.string.retry)) }
}
