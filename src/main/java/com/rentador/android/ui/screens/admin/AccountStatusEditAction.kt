/*
 * Seeds the account-status edit form from one dealer registration when invoked as a click handler,
 * writing the item, its status and its notes into states the caller owns.
 */
package com.rentador.android.ui.screens.admin

import androidx.compose.runtime.MutableState

import com.rentador.android.data.model.DealerRegistrationItem

import java.util.Locale

internal class AccountStatusEditAction(
    private val item: DealerRegistrationItem,
    private val statusTarget: MutableState<DealerRegistrationItem?>,
    private val selectedAccountStatus: MutableState<String>,
    private val accountStatusNotes: MutableState<String>,
    private val accountStatusReason: MutableState<String>,
) : () -> Unit {
    /**
     * Status is lowercased with the root locale, so "ACTIVE" gives "active"; a null status with
     * isActive false gives "inactive".
     */
    override fun invoke() {
        statusTarget.value = item
        // Without an explicit status, fall back to the active flag
        selectedAccountStatus.value = item.accountStatus?.lowercase(Locale.ROOT)
            ?: if (item.isActive) "active" else "inactive"
        accountStatusNotes.value = item.accountStatusNotes ?: ""
        accountStatusReason.value = ""
    }
}
