/*
 * Draws one dealer row as a ModeratorCard around ModeratorDealerCardBody, which needs only the
 * view model and UI state.
 */
package com.rentador.android.ui.screens.admin

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import com.rentador.android.data.model.ModeratorDealer
import com.rentador.android.ui.viewmodels.ModeratorWorkspaceViewModel
import kotlin.jvm.internal.Lambda

class ModeratorReferralDealerCardContent(
    private val items: List<Any?>,
    private val model: ModeratorWorkspaceViewModel,
    private val state: State<ModeratorWorkspaceUiState>,
) : Lambda<Unit>(4) {
    @Composable
    operator fun invoke(itemScope: LazyItemScope, index: Int) {
        // Every element of items must be a ModeratorDealer, or this cast throws
        // ClassCastException.
        val dealer = items[index] as ModeratorDealer
        ModeratorCard { ModeratorReferralContent(dealer, model, state) }
    }
}
