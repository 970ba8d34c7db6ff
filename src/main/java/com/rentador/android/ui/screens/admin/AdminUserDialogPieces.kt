package com.rentador.android.ui.screens.admin

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.ExposedDropdownMenuBoxScope
import androidx.compose.material3.ExposedDropdownMenuDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import com.rentador.android.R
import com.rentador.android.data.model.UserRole
import com.rentador.android.ui.util.scaled

/** Label of the button that copies a temporary password. */
@Composable
internal fun RowScope.AdminScreenCopyButtonLabel(scale: Float) {
    CopyTempPasswordLabel(scale)
}

/**
 * Read-only role field anchoring the role menu of the create-user dialog. Picking a role stores it
 * and closes the menu.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
internal fun ExposedDropdownMenuBoxScope.AdminScreenCreateUserDialogRoleMenu(
    role: MutableState<UserRole>,
    expanded: MutableState<Boolean>,
    scale: Float,
) {
    OutlinedTextField(
        value = role.value.name,
        onValueChange = {},
        readOnly = true,
        label = { Text(stringResource(R.string.admin_users_role_label)) },
        trailingIcon = { ExposedDropdownMenuDefaults.TrailingIcon(expanded = expanded.value) },
        textStyle = MaterialTheme.typography.bodyMedium.copy(
            fontSize = MaterialTheme.typography.bodyMedium.fontSize.scaled(scale),
        ),
        modifier = Modifier.menuAnchor().fillMaxWidth(),
    )
    ExposedDropdownMenu(
        expanded = expanded.value,
        onDismissRequest = { expanded.value = false },
    ) {
        UserRole.entries.forEach { option ->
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
