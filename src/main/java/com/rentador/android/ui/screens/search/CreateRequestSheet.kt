/*
 * Collects a dealer's own search request in a modal bottom sheet and submits it through the view
 * model. All form state sits in remembered MutableState holders created here.
 * CreateRequestSheetBoxContent and submitCreateRequest receive the holders themselves rather than
 * their values, so they work on the same state this composable renders. A LaunchedEffect keyed on
 * the reference text and its focus flag fetches reference suggestions after a short pause in
 * typing. The submit button checks the form locally, sets submitting and launches
 * submitCreateRequest. While submitting is true, dismissal, the condition chips, the text fields
 * and the button are all inert.
 */
package com.rentador.android.ui.screens.search

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.rememberModalBottomSheetState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalFocusManager
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import com.rentador.android.R
import com.rentador.android.data.model.SaleOfferSuggestion
import com.rentador.android.ui.components.rememberWorkingFeedSearchDismissal
import com.rentador.android.ui.screens.offers.FlowChips
import com.rentador.android.ui.viewmodels.SearchViewModel
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * Bottom sheet where a dealer posts a search request of their own: the reference (with catalogue
 * suggestions), condition, year and a comment. The reference is required and a year, when given,
 * must lie in 1900..2100; the server's error shows under the form.
 */
@Composable
internal fun CreateRequestSheet(
    viewModel: SearchViewModel,
    onDismiss: () -> Unit,
    onCreated: () -> Unit,
) {
    // Captured during composition because the submit coroutine below cannot read composition
    // locals; it is passed straight to submitCreateRequest.
    val context = LocalContext.current
    val focusManager = LocalFocusManager.current
    // This scope is cancelled when the sheet leaves composition, so a submission launched from it
    // does not outlive the sheet.
    val scope = rememberCoroutineScope()
    // Skipping the partially expanded state opens the sheet straight at full height instead of
    // stopping at a half-height position.
    val sheetState = rememberModalBottomSheetState(skipPartiallyExpanded = true)
    // The raw text typed into the reference field; it is trimmed only when read, both by the
    // suggestion effect and by submit.
    val reference = remember { mutableStateOf("") }
    // The reference last picked from the suggestions; when the typed text equals it, the effect
    // clears the list instead of fetching again.
    val selectedReference = remember { mutableStateOf<String?>(null) }
    val referenceFocused = remember { mutableStateOf(false) }
    // Single lock for the whole form: the dismiss callback, the chips, the fields and the button
    // all read it.
    val submitting = remember { mutableStateOf(false) }
    val loadingSuggestions = remember { mutableStateOf(false) }
    val suggestions = remember { mutableStateOf(emptyList<SaleOfferSuggestion>()) }
    val submitError = remember { mutableStateOf<String?>(null) }
    // Holds a chip key, not a label; "any", "new" and "used" are the only values the chips below
    // can set.
    val condition = remember { mutableStateOf("any") }
    val year = remember { mutableStateOf("") }
    val comment = remember { mutableStateOf("") }
    // Clearing referenceFocused here changes a key of the suggestion effect, so the effect runs
    // again and empties the list.
    val searchDismissal = rememberWorkingFeedSearchDismissal {
        referenceFocused.value = false
        focusManager.clearFocus()
    }
    // Resolved during composition because stringResource cannot be called inside the
    // non-composable onClick lambda below.
    val referenceRequired = stringResource(R.string.search_create_request_reference_required)
    val yearInvalid = stringResource(R.string.search_create_request_year_invalid)

    // Suggestions follow the typed reference while the field has focus; a reference picked from
    // the list asks for none.
    LaunchedEffect(reference.value, referenceFocused.value) {
        // The text is trimmed before the length check, so " a " counts as one character and
        // fetches nothing.
        val query = reference.value.trim()
        // Worked case: with focus, "ab" passes and fetches, "a" clears the list, and a picked
        // "AB123" that still equals the text clears it too.
        if (!referenceFocused.value || query.length < 2 || query == selectedReference.value) {
            suggestions.value = emptyList()
            return@LaunchedEffect
        }
        // Any change to either key cancels this coroutine while it waits, so typing "a", "ab",
        // "abc" quickly sends a single request for "abc".
        delay(250)
        loadingSuggestions.value = true
        // The finally block resets the loading flag even when a newer keystroke cancels the fetch
        // or the fetch throws.
        try {
            suggestions.value = viewModel.fetchReferenceSuggestions(query)
        } finally {
            loadingSuggestions.value = false
        }
    }

    // Swipes and scrim taps are ignored while a submission is running, so the sheet stays open
    // until submitting turns false.
    ModalBottomSheet(
        onDismissRequest = { if (!submitting.value) onDismiss() },
        sheetState = sheetState,
    ) {
        // The dismissal modifier comes before verticalScroll and the paddings, so it applies to
        // the column's outer, unscrolled bounds.
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .then(searchDismissal.containerModifier)
                .verticalScroll(rememberScrollState())
                .padding(horizontal = 16.dp)
                .padding(bottom = 24.dp),
            verticalArrangement = Arrangement.spacedBy(12.dp),
        ) {
            Text(stringResource(R.string.search_create_request_title), style = MaterialTheme.typography.titleLarge)
            Text(
                stringResource(R.string.search_create_request_subtitle),
                style = MaterialTheme.typography.bodySmall,
                color = MaterialTheme.colorScheme.onSurfaceVariant,
            )
            // The BoxWithConstraints scope is passed on as `this`, so the box content can read the
            // width available to it.
            BoxWithConstraints(modifier = Modifier.fillMaxWidth()) {
                CreateRequestSheetBoxContent(
                    this,
                    focusManager,
                    searchDismissal,
                    reference,
                    selectedReference,
                    referenceFocused,
                    submitting,
                    loadingSuggestions,
                    suggestions,
                    submitError,
                )
            }
            Text(stringResource(R.string.search_create_request_condition_label), style = MaterialTheme.typography.labelLarge)
            // Each pair is a stored key and its label; the key of the tapped chip goes into
            // condition.
            FlowChips(
                options = listOf(
                    "any" to stringResource(R.string.search_create_request_condition_any),
                    "new" to stringResource(R.string.search_create_request_condition_new),
                    "used" to stringResource(R.string.search_create_request_condition_used),
                ),
                selectedValue = condition.value,
                onSelect = { if (!submitting.value) condition.value = it },
            )
            OutlinedTextField(
                value = year.value,
                onValueChange = { value ->
                    year.value = value.filter(Char::isDigit).take(4)
                    submitError.value = null
                },
                label = { Text(stringResource(R.string.search_create_request_year_label)) },
                placeholder = { Text(stringResource(R.string.search_create_request_year_placeholder)) },
                singleLine = true,
                enabled = !submitting.value,
                keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Number),
                modifier = Modifier.fillMaxWidth(),
            )
            OutlinedTextField(
                value = comment.value,
                onValueChange = { comment.value = it },
                label = { Text(stringResource(R.string.search_create_request_comment_label)) },
                placeholder = { Text(stringResource(R.string.search_create_request_comment_placeholder)) },
                minLines = 2,
                enabled = !submitting.value,
                modifier = Modifier.fillMaxWidth(),
            )
            // The message stays shown until something sets submitError back to null; the year
            // field's edit is one such place.
            submitError.value?.let {
                Text(it, color = MaterialTheme.colorScheme.error, style = MaterialTheme.typography.bodySmall)
            }
            Button(
                onClick = {
                    val normalizedRef = reference.value.trim()
                    val yearText = year.value.trim()
                    val normalizedYear = yearText.toIntOrNull()
                    when {
                        normalizedRef.isBlank() -> submitError.value = referenceRequired
                        // An empty year passes and null is sent. "1850" parses but falls outside
                        // 1900..2100, so yearInvalid is shown.
                        yearText.isNotEmpty() && (normalizedYear == null || normalizedYear !in 1900..2100) ->
                            submitError.value = yearInvalid
                        else -> {
                            // Focus is cleared before the request starts, which also hides the
                            // keyboard over the sheet.
                            focusManager.clearFocus()
                            // Set synchronously, before the coroutine starts, so the button and
                            // fields are disabled from the next recomposition on.
                            submitting.value = true
                            scope.launch {
                                // condition, comment, submitting and submitError go in as holders,
                                // not values, so the helper can read them and update them from the
                                // coroutine.
                                submitCreateRequest(
                                    viewModel::createDealerManualRequest,
                                    normalizedRef,
                                    normalizedYear,
                                    condition,
                                    comment,
                                    submitting,
                                    submitError,
                                    onCreated,
                                    context,
                                )
                            }
                        }
                    }
                },
                enabled = !submitting.value,
                modifier = Modifier.fillMaxWidth(),
            ) {
                // The spinner takes the label's place inside the disabled button while a
                // submission is running.
                if (submitting.value) {
                    CircularProgressIndicator(modifier = Modifier.size(18.dp), strokeWidth = 2.dp)
                } else {
                    Text(stringResource(R.string.search_create_request_submit))
                }
            }
        }
    }
}
