/*
 * Click handler that hands this dealer registration's id to the license-preview callback; it keeps
 * no state itself.
 */
package com.rentador.android.ui.screens.admin

import com.rentador.android.data.model.DealerRegistrationItem

internal class OpenLicensePreviewAction(
    private val onOpenLicensePreview: (String) -> Unit,
    private val item: DealerRegistrationItem,
) : () -> Unit {
    override fun invoke() {
        onOpenLicensePreview.invoke(item.id)
    }
}
