/*
 * Binds one lead to the copy-link callback as a no-argument action that calls the callback with
 * that lead.
 */
package com.rentador.android.ui.screens.admin

import com.rentador.android.data.model.AdminDealerAccessLeadItem

private class AdminDealerAccessLeadCopyLinkAction(
    private val onCopyRegistrationLink: (AdminDealerAccessLeadItem) -> Unit,
    private val lead: AdminDealerAccessLeadItem
) : () -> Unit {
    override fun invoke() {
        onCopyRegistrationLink(lead)
    }
}
