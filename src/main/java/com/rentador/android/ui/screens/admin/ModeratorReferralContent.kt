/*
 * Shows a dealer's referral details in a moderator column: a title, then the dealer's own referral
 * code, counts and an action button when one exists, and finally who referred the dealer when that
 * is known. The button calls the workspace view model and is disabled while the shared workspace
 * state reports busy.
 */
package com.rentador.android.ui.screens.admin

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.text.selection.SelectionContainer
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import androidx.compose.ui.res.stringResource
import com.rentador.android.R
import com.rentador.android.data.model.ModeratorDealer
import com.rentador.android.ui.viewmodels.ModeratorWorkspaceState
import com.rentador.android.ui.viewmodels.ModeratorWorkspaceViewModel

@Composable
internal fun ColumnScope.ModeratorReferralContent(dealer: ModeratorDealer, model: ModeratorWorkspaceViewModel, state: State<ModeratorWorkspaceState>) {
    // Uses the dealer name when the company name is empty or whitespace only.
    Text(dealer.companyName.ifBlank { dealer.dealerName }, style = MaterialTheme.typography.titleMedium)
    dealer.referral.own?.let { referral ->
        SelectionContainer { OwnReferralSummary(referral) }
        Text(stringResource(R.string.moderator_referral_counts, referral.referredRegistrations, referral.approvedReferredDealers))
        // The click lambda is remembered per model and dealer, so recompositions reuse the same
        // instance until either one changes.
        TextButton(onClick = remember(model, dealer) { { model.resolveOwnReferralContact(dealer) } }, enabled = !state.value.busy) { Text(stringResource(R.string.save)) }
    }
    // Shown on its own, even when the dealer has no own referral.
    dealer.referral.referredBy?.let { Text(stringResource(R.string.moderator_referred_by, it.referrerDisplayName, it.referrerCode)) }
}
