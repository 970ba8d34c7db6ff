/*
 * Provides two stateless filter inputs: a wrapping row of single-choice chips keyed by string
 * value, and a read-only dropdown that picks a month number or none. Neither keeps the selection
 * itself. The caller passes the current value in and gets the new one back through a callback, so
 * the draft stays with the caller. The offers filter dialog uses FlowChips for its condition,
 * currency and similar choices.
 */
package com.rentador.android.ui.screens.offers

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.ExposedDropdownMenuBox
import androidx.compose.material3.ExposedDropdownMenuDefaults
import androidx.compose.material3.FilterChip
import androidx.compose.material3.MenuAnchorType
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.rentador.android.R
import java.time.Month
import java.time.format.TextStyle
import java.util.Locale

/**
 * One chip per option (value to label); the chip whose value equals [selectedValue] is selected
 * and tapping a chip hands its value to [onSelect].
 */
@Composable
internal fun FlowChips(
    options: List<Pair<String, String>>,
    selectedValue: String,
    onSelect: (String) -> Unit,
    modifier: Modifier = Modifier,
) {
    // FlowRow moves chips to a new line when they no longer fit the width. The 8dp gap applies
    // only between chips in a line; no spacing is set between lines.
    FlowRow(
        modifier = modifier.fillMaxWidth(),
        horizontalArrangement = Arrangement.spacedBy(8.dp),
    ) {
        // Selection is plain string equality on the value. If selectedValue matches no option, no
        // chip is selected. If two options share a value, both show as selected.
        options.forEach { (value, label) ->
            FilterChip(
                selected = value == selectedValue,
                onClick = { onSelect(value) },
                label = { Text(label) },
            )
        }
    }
}

/**
 * Month picker: "any" (null) or one of the twelve months, named in the device language.
 */
@Composable
internal fun MonthDropdownField(
    selectedMonth: Int?,
    onMonthSelected: (Int?) -> Unit,
    modifier: Modifier = Modifier,
) {
    // Held with remember only, so an open menu is kept across recompositions but not restored
    // after the composable leaves composition.
    var expanded by remember { mutableStateOf(false) }
    val anyLabel = stringResource(R.string.offers_filters_any)
    // Month.of accepts only 1..12 and throws otherwise, so callers of this lambda must stay in
    // that range. The name uses the default locale at call time, e.g. 3 gives "March" in an
    // English locale.
    val monthName = { month: Int -> Month.of(month).getDisplayName(TextStyle.FULL, Locale.getDefault()) }
    ExposedDropdownMenuBox(
        expanded = expanded,
        onExpandedChange = { expanded = it },
        modifier = modifier,
    ) {
        // An out-of-range selection such as 0 or 13 shows the "any" label instead of reaching
        // Month.of. readOnly with a no-op onValueChange means the text only changes through the
        // menu. The PrimaryNotEditable anchor makes a tap on the field toggle the menu.
        OutlinedTextField(
            value = selectedMonth?.takeIf { it in 1..12 }?.let(monthName) ?: anyLabel,
            onValueChange = {},
            readOnly = true,
            singleLine = true,
            label = { Text(stringResource(R.string.offers_filters_month_label)) },
            trailingIcon = { ExposedDropdownMenuDefaults.TrailingIcon(expanded = expanded) },
            modifier = Modifier
                .fillMaxWidth()
                .menuAnchor(MenuAnchorType.PrimaryNotEditable),
        )
        // Dismissing by tapping outside only closes the menu and reports nothing, so the selection
        // stays as it was.
        ExposedDropdownMenu(expanded = expanded, onDismissRequest = { expanded = false }) {
            // Each item closes the menu before reporting its value. The "any" item reports null,
            // and the month items report 1 to 12.
            DropdownMenuItem(
                text = { Text(anyLabel) },
                onClick = {
                    expanded = false
                    onMonthSelected(null)
                },
            )
            (1..12).forEach { month ->
                DropdownMenuItem(
                    text = { Text(monthName(month)) },
                    onClick = {
                        expanded = false
                        onMonthSelected(month)
                    },
                )
            }
        }
    }
}
