/*
 * Draws one row of a lazy list of dealers. The row index selects an element of items, which is
 * cast to ModeratorDealer and drawn by ModeratorDealerDetails inside a ModeratorCard, together
 * with the captured coroutine scope, view model, context, user, preview and action holders, and UI
 * state.
 */
package com.rentador.android.ui.screens.admin

import android.content.Context
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import com.rentador.android.data.model.ModeratorDealer
import com.rentador.android.data.model.User
import com.rentador.android.ui.viewmodels.ModeratorWorkspaceViewModel
import kotlin.jvm.internal.Lambda
import kotlinx.coroutines.CoroutineScope

class ModeratorDealerCardContent(
    private val items: List<Any?>,
    private val scope: CoroutineScope,
    private val model: ModeratorWorkspaceViewModel,
    private val context: Context,
    private val user: User,
    private val preview: MutableState<String?>,
    private val action: MutableState<ListingModerationAction?>,
    private val state: State<ModeratorWorkspaceUiState>,
) : Lambda<Unit>(4) {
    @Composable
    operator fun invoke(itemScope: LazyItemScope, index: Int) {
        // Every element of items must be a ModeratorDealer, or this cast throws
        // ClassCastException.
        val dealer = items[index] as ModeratorDealer
        ModeratorCard {
            // Every row receives the same preview and action holders, so they are shared across
            // all dealer cards.
            ModeratorDealerDetails(dealer, scope, model, context, user, preview, action, state)
        }
    }
}
