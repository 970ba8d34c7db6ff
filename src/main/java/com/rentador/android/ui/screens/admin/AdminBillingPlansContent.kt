package com.rentador.android.ui.screens.admin

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.rememberScrollState
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.ErrorOutline
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.rentador.android.R
import com.rentador.android.data.model.AdminBillingPlanItem
import com.rentador.android.ui.util.rememberCompactScale
import com.rentador.android.ui.util.scaled
import com.rentador.android.ui.viewmodels.AdminBillingPlansUiState

/**
 * The billing plans tab: the plan catalogue with an inactive-plans switch, add and edit through
 * one editor dialog, and activate or deactivate per plan.
 */
@Composable
internal fun AdminBillingPlansContent(
    state: AdminBillingPlansUiState,
    onRefresh: () -> Unit,
    onToggleIncludeInactive: (Boolean) -> Unit,
    onSavePlan: (String, String, Int, Int, String?, Double?, String?, Double?, Boolean) -> Unit,
    onSetActive: (String, Boolean) -> Unit,
) {
    val scale = rememberCompactScale()
    val error = state.error
    val createNew = remember { mutableStateOf(false) }
    val editor = remember { mutableStateOf<AdminBillingPlanItem?>(null) }
    // The editor closes once the view model reports the save done; a refused save keeps it and its input.
    val saving = remember { mutableStateOf(false) }
    LaunchedEffect(state.successMessage, state.error) {
        if (saving.value && state.successMessage != null) {
            createNew.value = false
            editor.value = null
        }
        if (state.successMessage != null || state.error != null) saving.value = false
    }
    LazyColumn(
        modifier = Modifier.fillMaxSize(),
        contentPadding = PaddingValues(16.dp.scaled(scale)),
        verticalArrangement = Arrangement.spacedBy(10.dp.scaled(scale)),
    ) {
        item { with(AdminBillingPlansHeader(scale, state, onToggleIncludeInactive, createNew, editor)) { invoke() } }
        when {
            state.isLoading && state.items.isEmpty() -> item { AdminLoadingRow(stringResource(R.string.admin_loading_billing_plans)) }
            error != null && state.items.isEmpty() -> item {
                AdminEmptyState(
                    icon = Icons.Outlined.ErrorOutline,
                    title = stringResource(R.string.admin_error_billing_plans_title),
                    subtitle = error,
                    onRetry = onRefresh,
                )
            }
            state.items.isEmpty() -> item { with(AdminBillingPlansEmptyItem(onRefresh)) { invoke() } }
            else -> items(state.items, key = { it.code }) { item ->
                val statusBg = if (item.isActive) AdminGreen.copy(alpha = 0.12f) else MaterialTheme.colorScheme.surfaceVariant
                val statusFg = if (item.isActive) AdminGreen else MaterialTheme.colorScheme.onSurfaceVariant
                Card(
                    modifier = Modifier.fillMaxWidth(),
                    colors = CardDefaults.cardColors(containerColor = MaterialTheme.colorScheme.surface),
                ) {
                    with(
                        AdminBillingPlanCardLambda(
                            scale = scale,
                            item = item,
                            statusBg = statusBg,
                            statusFg = statusFg,
                            actionLoading = state.actionInProgressPlanCode == item.code,
                            onEdit = {
                                createNew.value = false
                                editor.value = item
                            },
                            onToggleActive = { onSetActive(item.code, !item.isActive) },
                        ),
                    ) { invoke() }
                }
            }
        }
    }

    val existing = editor.value
    if (createNew.value || existing != null) {
        val close = {
            createNew.value = false
            editor.value = null
        }
        val code = remember(existing) { mutableStateOf(existing?.code.orEmpty()) }
        val name = remember(existing) { mutableStateOf(existing?.name.orEmpty()) }
        val durationDays = remember(existing) { mutableStateOf(existing?.durationDays?.toString().orEmpty()) }
        val allowedSeats = remember(existing) { mutableStateOf((existing?.allowedSeats ?: 1).toString()) }
        val stripePriceId = remember(existing) { mutableStateOf(existing?.stripePriceId.orEmpty()) }
        val stripeAmount = remember(existing) { mutableStateOf(existing?.stripeAmount?.toString().orEmpty()) }
        val stripeCurrency = remember(existing) { mutableStateOf(existing?.stripeCurrency.orEmpty()) }
        val usdtAmount = remember(existing) { mutableStateOf(existing?.usdtAmount?.toString().orEmpty()) }
        val isActive = remember(existing) { mutableStateOf(existing?.isActive ?: true) }
        AlertDialog(
            onDismissRequest = close,
            title = {
                Text(
                    stringResource(
                        if (existing == null) R.string.admin_billing_plans_dialog_create_title else R.string.admin_billing_plans_dialog_edit_title,
                    ),
                )
            },
            text = {
                BillingPlanEditorDialogContent(
                    scale, rememberScrollState(), existing, code, name, durationDays, allowedSeats,
                    stripePriceId, stripeAmount, stripeCurrency, usdtAmount, isActive,
                )
            },
            confirmButton = {
                TextButton(
                    onClick = {
                        // Blank optional fields are sent as null; amounts accept a comma as the
                        // decimal mark. The view model checks the values.
                        saving.value = true
                        onSavePlan(
                            code.value,
                            name.value,
                            durationDays.value.trim().toIntOrNull() ?: 0,
                            allowedSeats.value.trim().toIntOrNull() ?: 0,
                            stripePriceId.value.trim().ifEmpty { null },
                            stripeAmount.value.trim().replace(',', '.').toDoubleOrNull(),
                            stripeCurrency.value.trim().ifEmpty { null },
                            usdtAmount.value.trim().replace(',', '.').toDoubleOrNull(),
                            isActive.value,
                        )
                    },
                    colors = ButtonDefaults.textButtonColors(contentColor = AdminPrimary),
                ) { Text(stringResource(R.string.admin_billing_plans_save)) }
            },
            dismissButton = { TextButton(onClick = close) { Text(stringResource(R.string.action_cancel)) } },
        )
    }
}
