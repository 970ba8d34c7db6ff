/*
 * Shows minimum and maximum price fields side by side, each storing digits-only text in
 * caller-owned state; the row never compares the two, so a minimum above the maximum passes
 * through unchanged.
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
internal fun PriceFilterRow(
    minPriceInput: MutableState<String>,
    maxPriceInput: MutableState<String>
) {
    Row(
        horizontalArrangement = Arrangement.spacedBy(12.dp),
        verticalAlignment = Alignment.Top
    ) {
        // Non-digits are dropped on each edit, so "1,250" becomes "1250"; unlike the year field
        // there is no length cap, and an empty string is kept for the caller to interpret.
        OutlinedTextField(
            value = minPriceInput.value,
            onValueChange = { value -> minPriceInput.value = value.filter(Char::isDigit) },
            label = { Text("Min GBP") },
            placeholder = { Text("Min GBP") },
            singleLine = true,
            keyboardOptions = KeyboardOptions(
                keyboardType = KeyboardType.Number,
                imeAction = ImeAction.Next
            ),
            modifier = Modifier.weight(1f)
        )
        // Done rather than Next marks this as the last field of the row, so the keyboard offers to
        // finish instead of moving on.
        OutlinedTextField(
            value = maxPriceInput.value,
            onValueChange = { value -> maxPriceInput.value = value.filter(Char::isDigit) },
            label = { Text("Max GBP") },
            placeholder = { Text("Max GBP") },
            singleLine = true,
            keyboardOptions = KeyboardOptions(
                keyboardType = KeyboardType.Number,
                imeAction = ImeAction.Done
            ),
            modifier = Modifier.weight(1f)
        )
    }
}
