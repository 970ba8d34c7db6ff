/*
 * Draws one row of a lazy list of account deletion requests. The element at the row index goes,
 * with the user, the preparation holder and the UI state, to AccountDeletionDetails inside a
 * ModeratorCard.
 */
package com.rentador.android.ui.screens.admin

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import com.rentador.android.data.model.AccountDeletionItem
import com.rentador.android.data.model.User
import kotlin.jvm.internal.Lambda

class ModeratorAccountDeletionCardContent(
    private val items: List<Any?>,
    private val user: User,
    private val preparation: MutableState<AccountDeletionItem?>,
    private val state: State<ModeratorWorkspaceUiState>,
) : Lambda<Unit>(4) {
    @Composable
    operator fun invoke(itemScope: LazyItemScope, index: Int) {
        // Every element of items must be an AccountDeletionItem, or this cast throws
        // ClassCastException.
        val item = items[index] as AccountDeletionItem
        ModeratorCard { AccountDeletionRequestContent(item, user, preparation, state) }
    }
}
