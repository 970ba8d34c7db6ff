/*
 * Renders one row of the lead list. It looks up the lead at the given index and shows an
 * AdminDealerAccessLeadCard whose write and copy-link actions each call back with that lead.
 */
package com.rentador.android.ui.screens.admin

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import com.rentador.android.data.model.AdminDealerAccessLeadItem

internal class AdminDealerAccessLeadItemContent(
    private val items: List<AdminDealerAccessLeadItem>,
    private val onWrite: (AdminDealerAccessLeadItem) -> Unit,
    private val onCopyRegistrationLink: (AdminDealerAccessLeadItem) -> Unit
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        // An index outside the bounds of items throws here.
        val item = items[index]
        AdminDealerAccessLeadCard(
            lead = item,
            onWrite = {
                onWrite(item)
            },
            onCopyRegistrationLink = {
                onCopyRegistrationLink(item)
            }
        )
    }
}
