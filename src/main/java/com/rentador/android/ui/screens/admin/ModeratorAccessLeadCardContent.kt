/*
 * Draws one row of a lazy list of dealer access leads, wrapping AccessLeadDetails in a
 * ModeratorCard.
 */
package com.rentador.android.ui.screens.admin

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import com.rentador.android.data.model.AdminDealerAccessLeadItem
import kotlin.jvm.internal.Lambda

class ModeratorAccessLeadCardContent(
    private val items: List<Any?>,
) : Lambda<Unit>(4) {
    @Composable
    operator fun invoke(itemScope: LazyItemScope, index: Int) {
        // This cast throws ClassCastException unless the element is an AdminDealerAccessLeadItem.
        val item = items[index] as AdminDealerAccessLeadItem
        ModeratorCard { AccessLeadDetails(item) }
    }
}
