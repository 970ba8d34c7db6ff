/*
 * Renders the body of a billing-plan editor dialog. Each input is bound to a MutableState owned by
 * the caller, which reads the edited values back when it acts on the dialog. This composable never
 * seeds those states. It only writes user input into them, normalising some fields as they are
 * typed. The form is capped in height and scrolls with a ScrollState the caller supplies, so the
 * caller also controls and keeps the scroll position.
 */
package com.rentador.android.ui.screens.admin

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.ScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Switch
import androidx.compose.material3.SwitchDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp

import com.rentador.android.R
import com.rentador.android.data.model.AdminBillingPlanItem
import com.rentador.android.ui.util.scaled

import java.util.Locale

/**
 * The existing plan is only checked for null, to switch edit mode; none of its fields are read
 * here. Any prefilling of the states has to be done before they are passed in.
 */
@Composable
internal fun BillingPlanEditorDialogContent(
    scale: Float,
    dialogScrollState: ScrollState,
    existing: AdminBillingPlanItem?,
    code: MutableState<String>,
    name: MutableState<String>,
    durationDays: MutableState<String>,
    allowedSeats: MutableState<String>,
    stripePriceId: MutableState<String>,
    stripeAmount: MutableState<String>,
    stripeCurrency: MutableState<String>,
    usdtAmount: MutableState<String>,
    isActive: MutableState<Boolean>,
) {
    // The height cap of 520dp is multiplied through scaled with the same scale factor used for
    // spacing. Fields beyond that height are reached by scrolling rather than by growing the
    // dialog.
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .heightIn(max = scaled(520.dp, scale))
            .verticalScroll(dialogScrollState),
        verticalArrangement = Arrangement.spacedBy(scaled(8.dp, scale)),
    ) {
        // A non-null existing plan means the dialog is editing rather than creating, which locks
        // the code field below.
        val editingExisting = existing != null
        // Input is lowercased with Locale.ROOT, so the result does not depend on the device
        // language, e.g. "Pro_Monthly" becomes "pro_monthly". The field is disabled in edit mode,
        // so an existing plan's code cannot be changed from this form.
        OutlinedTextField(
            value = code.value,
            onValueChange = { code.value = it.lowercase(Locale.ROOT) },
            label = { Text(stringResource(R.string.admin_billing_plans_field_code)) },
            singleLine = true,
            enabled = !editingExisting,
            modifier = Modifier.fillMaxWidth(),
        )
        OutlinedTextField(
            value = name.value,
            onValueChange = { name.value = it },
            label = { Text(stringResource(R.string.admin_billing_plans_field_name)) },
            singleLine = true,
            modifier = Modifier.fillMaxWidth(),
        )
        // No filtering is applied, so this value can hold non-numeric text or be empty.
        OutlinedTextField(
            value = durationDays.value,
            onValueChange = { durationDays.value = it },
            label = { Text(stringResource(R.string.admin_billing_plans_field_duration)) },
            singleLine = true,
            modifier = Modifier.fillMaxWidth(),
        )
        // Non-digit characters are dropped on every keystroke, e.g. "1 2a" becomes "12". Clearing
        // the field leaves an empty string. Char.isDigit also accepts digits from non-Latin
        // scripts.
        OutlinedTextField(
            value = allowedSeats.value,
            onValueChange = { value -> allowedSeats.value = value.filter { it.isDigit() } },
            label = { Text(stringResource(R.string.admin_billing_plans_field_allowed_seats)) },
            singleLine = true,
            modifier = Modifier.fillMaxWidth(),
        )
        OutlinedTextField(
            value = stripePriceId.value,
            onValueChange = { stripePriceId.value = it },
            label = { Text(stringResource(R.string.admin_billing_plans_field_stripe_price_id)) },
            singleLine = true,
            modifier = Modifier.fillMaxWidth(),
        )
        // Left unfiltered, unlike the seats field, so decimal separators and any other characters
        // pass through unchanged.
        OutlinedTextField(
            value = stripeAmount.value,
            onValueChange = { stripeAmount.value = it },
            label = { Text(stringResource(R.string.admin_billing_plans_field_stripe_amount)) },
            singleLine = true,
            modifier = Modifier.fillMaxWidth(),
        )
        // Uppercased with Locale.ROOT, e.g. "usd" becomes "USD".
        OutlinedTextField(
            value = stripeCurrency.value,
            onValueChange = { stripeCurrency.value = it.uppercase(Locale.ROOT) },
            label = { Text(stringResource(R.string.admin_billing_plans_field_stripe_currency)) },
            singleLine = true,
            modifier = Modifier.fillMaxWidth(),
        )
        OutlinedTextField(
            value = usdtAmount.value,
            onValueChange = { usdtAmount.value = it },
            label = { Text(stringResource(R.string.admin_billing_plans_field_usdt_amount)) },
            singleLine = true,
            modifier = Modifier.fillMaxWidth(),
        )
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(top = scaled(4.dp, scale)),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // The weight lets the label take the remaining width, pushing the switch to the row's
            // end.
            Text(
                modifier = Modifier.weight(1f),
                text = stringResource(R.string.admin_billing_plans_field_active),
            )
            // When checked, the switch shows a white thumb on an AdminPrimary track.
            Switch(
                checked = isActive.value,
                onCheckedChange = { isActive.value = it },
                colors = SwitchDefaults.colors(
                    checkedThumbColor = Color.White,
                    checkedTrackColor = AdminPrimary,
                ),
            )
        }
    }
}
