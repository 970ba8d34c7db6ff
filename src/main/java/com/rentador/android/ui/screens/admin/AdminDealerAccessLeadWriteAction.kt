/*
 * Binds one lead to the write callback as a no-argument action that calls onWrite with that lead.
 */
package com.rentador.android.ui.screens.admin

import com.rentador.android.data.model.AdminDealerAccessLeadItem

private class AdminDealerAccessLeadWriteAction(
    private val onWrite: (AdminDealerAccessLeadItem) -> Unit,
    private val lead: AdminDealerAccessLeadItem
) : () -> Unit {
    override fun invoke() {
        onWrite(lead)
    }
}
