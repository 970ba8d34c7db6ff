/*
 * Renders an edit form whose every field is bound to a MutableState holder passed in by the
 * caller, so each edit is written straight back into those holders and the caller reads the edited
 * values from them. The composable keeps no state of its own. The role menu, its anchor field and
 * its trailing icon all share the expanded holder. Spacing and font sizes are run through scaled
 * with the scale argument. The error list is read-only here and appears only while it holds at
 * least one message.
 */
package com.rentador.android.ui.screens.admin

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.ExposedDropdownMenuBox
import androidx.compose.material3.ExposedDropdownMenuDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Switch
import androidx.compose.material3.SwitchDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp

import com.rentador.android.R
import com.rentador.android.data.model.User
import com.rentador.android.data.model.UserRole
import com.rentador.android.ui.util.scaled

/**
 * Body of the edit-user dialog: username, e-mail, role picker, active switch,
 * new password and the list of validation errors.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
internal fun EditUserDialogContent(
    scale: Float,
    user: User,
    email: MutableState<String>,
    expanded: MutableState<Boolean>,
    role: MutableState<UserRole>,
    isActive: MutableState<Boolean>,
    newPassword: MutableState<String>,
    errors: MutableState<List<String>>,
) {
    // The 12dp gap is passed through scaled with scale, and spacedBy puts it only between children
    // that are actually present.
    Column(
        verticalArrangement = Arrangement.spacedBy(12.dp.scaled(scale)),
        horizontalAlignment = Alignment.Start,
    ) {
        // The username is shown as plain text with no state holder behind it, so this form cannot
        // change it.
        Text(
            text = user.username,
            style = MaterialTheme.typography.bodyMedium.copy(
                fontSize = MaterialTheme.typography.bodyMedium.fontSize.scaled(scale),
            ),
        )
        // Every keystroke is written into the caller's email holder, and the field always shows
        // that holder's current value, so the caller can preset or reset it.
        OutlinedTextField(
            value = email.value,
            onValueChange = { email.value = it },
            label = { Text("Email") },
            singleLine = true,
        )
        ExposedDropdownMenuBox(
            expanded = expanded.value,
            // The requested state is ignored; the box always toggles.
            onExpandedChange = { expanded.value = !expanded.value },
        ) {
            // The anchor field is read-only and shows the enum constant's name, so a role can only
            // change through the menu items. menuAnchor positions the menu against this field.
            OutlinedTextField(
                value = role.value.name,
                onValueChange = {},
                readOnly = true,
                label = { Text("Role") },
                trailingIcon = { ExposedDropdownMenuDefaults.TrailingIcon(expanded = expanded.value) },
                textStyle = MaterialTheme.typography.bodyMedium.copy(
                    fontSize = MaterialTheme.typography.bodyMedium.fontSize.scaled(scale),
                ),
                modifier = Modifier.menuAnchor().fillMaxWidth(),
            )
            // A tap outside the menu sets expanded to false rather than toggling it.
            ExposedDropdownMenu(
                expanded = expanded.value,
                onDismissRequest = { expanded.value = false },
            ) {
                // There is one item per UserRole constant, in declaration order, and choosing an
                // item both stores the role and closes the menu.
                UserRole.values().forEach { option ->
                    DropdownMenuItem(
                        text = { Text(option.name) },
                        onClick = {
                            role.value = option
                            expanded.value = false
                        },
                    )
                }
            }
        }
        Row(
            modifier = Modifier.fillMaxWidth(),
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.SpaceBetween,
        ) {
            // The label reads the same isActive holder as the switch, so flipping the switch also
            // swaps the text between the active and inactive strings.
            Text(
                text = stringResource(
                    if (isActive.value) R.string.admin_users_active else R.string.admin_users_inactive,
                ),
                style = MaterialTheme.typography.bodyMedium.copy(
                    fontSize = MaterialTheme.typography.bodyMedium.fontSize.scaled(scale),
                ),
            )
            Switch(
                checked = isActive.value,
                onCheckedChange = { isActive.value = it },
                colors = SwitchDefaults.colors(checkedThumbColor = AdminGreen),
            )
        }
        // Whatever is typed is stored as-is in newPassword, and nothing here checks it.
        OutlinedTextField(
            value = newPassword.value,
            onValueChange = { newPassword.value = it },
            label = { Text("New password") },
            singleLine = true,
        )
        // With an empty list the inner column is not composed at all, so no extra gap is added
        // below the password field.
        if (errors.value.isNotEmpty()) {
            Column(
                verticalArrangement = Arrangement.spacedBy(4.dp.scaled(scale)),
                horizontalAlignment = Alignment.Start,
            ) {
                // Messages are shown in list order, one Text per entry, so a duplicate entry
                // appears twice.
                errors.value.forEach { item ->
                    Text(
                        text = item,
                        color = AdminRed,
                        style = MaterialTheme.typography.bodySmall.copy(
                            fontSize = MaterialTheme.typography.bodySmall.fontSize.scaled(scale),
                        ),
                    )
                }
            }
        }
    }
}
