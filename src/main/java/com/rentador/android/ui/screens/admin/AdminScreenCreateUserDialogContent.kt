/*
 * Renders the body of a create-user dialog whose state is held entirely by the caller. Each
 * control reads one MutableState and writes edits straight back into it, so the caller always
 * holds the current values for validation or submission. Sizes and spacing pass through scaled
 * with scale. Role choice is handed to AdminScreenCreateUserDialogRoleMenu, which shares the
 * expanded flag with the surrounding dropdown box. Error messages are only read here, never
 * written.
 */
package com.rentador.android.ui.screens.admin

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.ExposedDropdownMenuBox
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
import com.rentador.android.data.model.UserRole
import com.rentador.android.ui.util.scaled

@OptIn(ExperimentalMaterial3Api::class)
@Composable
internal fun AdminScreenCreateUserDialogContent(
    scale: Float,
    username: MutableState<String>,
    email: MutableState<String>,
    expanded: MutableState<Boolean>,
    role: MutableState<UserRole>,
    isActive: MutableState<Boolean>,
    password: MutableState<String>,
    errors: MutableState<List<String>>,
) {
    // The column gap goes through scaled, so it follows the same scale factor as the text sizes
    // below.
    Column(verticalArrangement = Arrangement.spacedBy(scaled(12.dp, scale))) {
        OutlinedTextField(
            value = username.value,
            onValueChange = { username.value = it },
            label = { Text("Username") },
            singleLine = true,
        )
        OutlinedTextField(
            value = email.value,
            onValueChange = { email.value = it },
            label = { Text("Email") },
            singleLine = true,
        )
        // The requested state is ignored; the menu simply toggles.
        ExposedDropdownMenuBox(expanded = expanded.value, onExpandedChange = { expanded.value = !expanded.value }) {
            // The same role and expanded state objects are passed down, so the menu can change the
            // selected role or the open flag by writing to them.
            AdminScreenCreateUserDialogRoleMenu(
                role = role,
                expanded = expanded,
                scale = scale,
            )
        }
        Row(Modifier.fillMaxWidth(), Arrangement.SpaceBetween, Alignment.CenterVertically) {
            // The label's font size is bodyMedium's size passed through scaled, keeping it in step
            // with the dialog's scale.
            Text(stringResource(R.string.admin_users_active), style = MaterialTheme.typography.bodyMedium.copy(fontSize = scaled(MaterialTheme.typography.bodyMedium.fontSize, scale)))
            Switch(checked = isActive.value, onCheckedChange = { isActive.value = it }, colors = SwitchDefaults.colors(checkedThumbColor = AdminGreen))
        }
        OutlinedTextField(
            value = password.value,
            onValueChange = { password.value = it },
            label = { Text("Password") },
            singleLine = true,
        )
        // When errors is empty the whole block is skipped, so spacedBy adds no trailing 12.dp gap
        // after the password field.
        if (errors.value.isNotEmpty()) {
            Column(verticalArrangement = Arrangement.spacedBy(scaled(4.dp, scale))) {
                // Messages appear in list order, one red Text each. Duplicate entries show up
                // twice.
                errors.value.forEach { error ->
                    Text(
                        text = error,
                        style = MaterialTheme.typography.bodySmall.copy(fontSize = scaled(MaterialTheme.typography.bodySmall.fontSize, scale)),
                        color = AdminRed,
                    )
                }
            }
        }
    }
}
