/*
 * Shows a full-width button at the end of the offers list that asks the view model for the next
 * batch through loadMore. It holds only the view model and builds its click lambda once per
 * instance.
 */
package com.rentador.android.ui.screens.offers

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.rentador.android.R
import com.rentador.android.ui.viewmodels.OffersViewModel

internal class LoadMoreItem(
    private val viewModel: OffersViewModel,
) {

    @Composable
    operator fun LazyItemScope.invoke() {
        // The click handler is cached across recompositions and rebuilt only when the
        // viewModel instance changes. Every tap calls loadMore. The button is always enabled,
        // so repeated taps are not filtered here.
        val onClick = remember(viewModel) { { viewModel.loadMore() } }
        // The button is flat and has no border. It uses surfaceVariant at 80% alpha with onSurface
        // text. Passing a null interactionSource leaves Compose to create its own internally.
        Button(onClick = onClick, modifier = Modifier.fillMaxWidth().padding(horizontal = 24.dp), enabled = true, shape = RoundedCornerShape(8.dp), colors = ButtonDefaults.buttonColors(containerColor = MaterialTheme.colorScheme.surfaceVariant.copy(alpha = 0.8f), contentColor = MaterialTheme.colorScheme.onSurface), elevation = ButtonDefaults.buttonElevation(defaultElevation = 0.dp), border = null, contentPadding = ButtonDefaults.ContentPadding, interactionSource = null) {
            // The label comes from a string resource, so it follows the device locale.
            Text(stringResource(R.string.offers_load_more))
        }
    }
}
