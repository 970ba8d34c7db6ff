/*
 * Lays out a month picker and a year field side by side, writing both straight into caller-owned
 * state so the caller reads the draft values itself.
 */
package com.rentador.android.ui.screens.offers

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp

@Composable
internal fun DateFilterRow(
    draftMonth: MutableState<Int?>,
    yearInput: MutableState<String>
) {
    // Equal 1f weights split the width left after the 12dp gap evenly between the two fields.
    Row(
        horizontalArrangement = Arrangement.spacedBy(12.dp),
        verticalAlignment = Alignment.Top
    ) {
        // draftMonth is nullable, so having no month chosen is a valid draft state.
        MonthDropdownField(
            selectedMonth = draftMonth.value,
            onMonthSelected = { draftMonth.value = it },
            modifier = Modifier.weight(1f)
        )
        // Each edit keeps only digits, then the first four, so pasting "20a245" stores "2024";
        // shorter or empty text still reaches yearInput unparsed.
        OutlinedTextField(
            value = yearInput.value,
            onValueChange = { value -> yearInput.value = value.filter(Char::isDigit).take(4) },
            label = { Text("Year") },
            placeholder = { Text("Year") },
            singleLine = true,
            keyboardOptions = KeyboardOptions(
                keyboardType = KeyboardType.Number,
                imeAction = ImeAction.Next
            ),
            modifier = Modifier.weight(1f)
        )
    }
}
