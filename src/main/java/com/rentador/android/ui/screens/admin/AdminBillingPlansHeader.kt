/*
 * Draws the top row of the billing plans list: a filter chip for including inactive plans and an
 * add button that starts creating a plan. The chip reads its selected state from the UI state and
 * reports the requested value through a callback, so the caller does the change. The add button
 * writes to two MutableState holders owned by the caller, and the caller reacts to them to open a
 * blank editor. Nothing here keeps state of its own between recompositions.
 */
package com.rentador.android.ui.screens.admin

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.FilterChip
import androidx.compose.material3.FilterChipDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.rentador.android.R
import com.rentador.android.data.model.AdminBillingPlanItem
import com.rentador.android.ui.util.scaled
import com.rentador.android.ui.viewmodels.AdminBillingPlansUiState

internal class AdminBillingPlansHeader(
    private val scale: Float,
    private val state: AdminBillingPlansUiState,
    private val onToggleIncludeInactive: (Boolean) -> Unit,
    private val createNew: MutableState<Boolean>,
    private val editor: MutableState<AdminBillingPlanItem?>,
) {

    @Composable
    operator fun LazyItemScope.invoke() {
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.spacedBy(scaled(8.dp, scale)),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            FilterChip(
                selected = state.includeInactive,
                onClick = { onToggleIncludeInactive(!state.includeInactive) },
                label = { Text(stringResource(R.string.admin_billing_plans_include_inactive)) },
                colors = FilterChipDefaults.filterChipColors(
                    selectedContainerColor = MaterialTheme.colorScheme.primary.copy(alpha = 0.12f),
                ),
            )
            // The weighted spacer takes all leftover width, which pushes the add button to the
            // trailing edge.
            Spacer(Modifier.weight(1f))
            // Sets createNew to true and clears editor in the same click, so any plan held in
            // editor is dropped when creating starts.
            Button(
                onClick = {
                    createNew.value = true
                    editor.value = null
                },
                shape = RoundedCornerShape(10.dp),
                colors = ButtonDefaults.buttonColors(containerColor = AdminPrimary, contentColor = Color.White),
            ) {
                // The description is null because the text beside it already labels the button.
                Icon(
                    imageVector = Icons.Default.Add,
                    contentDescription = null,
                    modifier = Modifier.size(scaled(16.dp, scale)),
                )
                Spacer(modifier = Modifier.size(scaled(6.dp, scale)))
                Text(stringResource(R.string.admin_billing_plans_add), fontWeight = FontWeight.SemiBold)
            }
        }
    }
}
