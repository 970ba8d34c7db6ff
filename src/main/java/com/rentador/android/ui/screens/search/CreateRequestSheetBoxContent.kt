/*
 * Renders the reference field for creating a request, a loading line beneath it and a suggestions
 * popup, all driven by state holders the caller owns. Editing updates the reference and clears any
 * picked suggestion and error. The popup opens when the field is focused and suggestions exist,
 * and its list gets the same holders so a pick can write back into the field.
 */
package com.rentador.android.ui.screens.search

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.BoxWithConstraintsScope
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusManager
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp

import com.rentador.android.R
import com.rentador.android.data.model.SaleOfferSuggestion
import com.rentador.android.ui.components.WorkingFeedSearchDismissal
import com.rentador.android.ui.components.WorkingFeedSuggestionsOverlay

/**
 * Every argument is a caller-owned holder that this composable reads and writes but never creates.
 * maxContentWidth is used only to size the popup.
 */
@Composable
internal fun CreateRequestSheetBoxContent(
    maxContentWidth: BoxWithConstraintsScope,
    focusManager: FocusManager,
    searchDismissal: WorkingFeedSearchDismissal,
    reference: MutableState<String>,
    selectedReference: MutableState<String?>,
    referenceFocused: MutableState<Boolean>,
    submitting: MutableState<Boolean>,
    loadingSuggestions: MutableState<Boolean>,
    suggestions: MutableState<List<SaleOfferSuggestion>>,
    submitError: MutableState<String?>,
) {
    Column(
        modifier = Modifier.fillMaxWidth(),
        verticalArrangement = Arrangement.spacedBy(4.dp),
    ) {
        // Any edit sets selectedReference to null and clears submitError, so an earlier pick or an
        // old failure message never outlives a changed value. The field is disabled while
        // submitting is true.
        OutlinedTextField(
            value = reference.value,
            onValueChange = {
                reference.value = it
                selectedReference.value = null
                submitError.value = null
            },
            modifier =
                Modifier
                    .fillMaxWidth()
                    .then(searchDismissal.anchorModifier)
                    .onFocusChanged { referenceFocused.value = it.isFocused },
            label = { Text("Reference") },
            placeholder = { Text("Reference number") },
            singleLine = true,
            enabled = !submitting.value,
            shape = RoundedCornerShape(10.dp),
        )
        // The hint shows only while loadingSuggestions is true, spaced 4.dp below the field by the
        // Column.
        if (loadingSuggestions.value) {
            Text(
                text = stringResource(R.string.search_loading_subtitle),
                style = MaterialTheme.typography.labelSmall,
                color = MaterialTheme.colorScheme.onSurfaceVariant,
            )
        }
    }
    // Opens only when focused with a non-empty list, so a focused field with no suggestions stays
    // closed. Dismissal resets the flag and clears focus, so the popup stays shut until the field
    // is refocused. It takes the box's maxWidth rather than the field's width.
    WorkingFeedSuggestionsOverlay(
        expanded = referenceFocused.value && suggestions.value.isNotEmpty(),
        onDismiss = {
            referenceFocused.value = false
            focusManager.clearFocus()
        },
        modifier = Modifier.width(maxContentWidth.maxWidth),
    ) {
        Surface(
            modifier = Modifier.fillMaxWidth(),
            shape = RoundedCornerShape(10.dp),
            color = MaterialTheme.colorScheme.surface,
            border = BorderStroke(1.dp, MaterialTheme.colorScheme.outline.copy(alpha = 0.45f)),
        ) {
            // Receives the field's holders so a choice can set reference, selectedReference and
            // focus directly.
            SuggestionsSurfaceContent(
                suggestions = suggestions,
                reference = reference,
                focusManager = focusManager,
                selectedReference = selectedReference,
                referenceFocused = referenceFocused,
            )
        }
    }
}
