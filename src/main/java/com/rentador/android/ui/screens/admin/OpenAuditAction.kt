/*
 * Opens the audit view for one dealer: it records the item as the audit target, then passes its id
 * to onOpenAudit.
 */
package com.rentador.android.ui.screens.admin

import androidx.compose.runtime.MutableState

import com.rentador.android.data.model.DealerRegistrationItem

internal class OpenAuditAction(
    private val item: DealerRegistrationItem,
    private val onOpenAudit: (String) -> Unit,
    private val auditTarget: MutableState<DealerRegistrationItem?>,
) : () -> Unit {
    override fun invoke() {
        auditTarget.value = item
        onOpenAudit.invoke(item.id)
    }
}
