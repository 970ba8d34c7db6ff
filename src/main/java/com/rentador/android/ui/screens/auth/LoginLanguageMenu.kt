/*
 * Draws the language chip and the items of its dropdown. Both read and write languageMenuExpanded,
 * which the caller owns: the chip flips it, and choosing any item sets it to false. The selected
 * item is the one whose code equals normalizedAppLanguage. It shows a check mark, and choosing it
 * only closes the menu.
 */
package com.rentador.android.ui.screens.auth

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowDropDown
import androidx.compose.material.icons.filled.Check
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp

/**
 * The language chip: the selected flag and name. Tapping it opens or closes the language menu.
 */
@Composable
internal fun LoginScreenLanguageContent(
    languageMenuExpanded: MutableState<Boolean>,
    selectedLanguageOption: LoginLanguageOption,
) {
    // The whole row (flag, name and arrow) is one tap target. Because the padding comes after
    // clickable, the padded area responds to taps too.
    Row(
        modifier = Modifier
            .clickable { languageMenuExpanded.value = !languageMenuExpanded.value }
            .padding(horizontal = 10.dp, vertical = 6.dp),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.spacedBy(6.dp)
    ) {
        Text(text = selectedLanguageOption.flag)
        Text(
            text = stringResource(selectedLanguageOption.labelRes),
            color = MaterialTheme.colorScheme.onSurface,
            style = MaterialTheme.typography.labelMedium
        )
        Icon(imageVector = Icons.Default.ArrowDropDown, contentDescription = null)
    }
}

/**
 * One menu item per language. Choosing one closes the menu; only a different language is passed on.
 */
@Composable
internal fun LoginLanguageMenuItems(
    languageOptions: List<LoginLanguageOption>,
    normalizedAppLanguage: String,
    languageMenuExpanded: MutableState<Boolean>,
    onChangeLanguage: (String) -> Unit,
) {
    // The match is exact string equality, so normalizedAppLanguage must use the same form as the
    // option codes. If nothing matches, no item gets a check mark and every choice calls
    // onChangeLanguage.
    languageOptions.forEach { option ->
        val selected = option.code == normalizedAppLanguage
        DropdownMenuItem(
            text = { Text(text = "${option.flag}  ${stringResource(option.labelRes)}") },
            onClick = {
                languageMenuExpanded.value = false
                if (!selected) onChangeLanguage(option.code)
            },
            trailingIcon = if (selected) {
                { Icon(imageVector = Icons.Default.Check, contentDescription = null) }
            } else {
                null
            }
        )
    }
}
