/*
 * Click handler that asks the supplied license-download callback to act on this dealer
 * registration's id.
 */
package com.rentador.android.ui.screens.admin

import com.rentador.android.data.model.DealerRegistrationItem

internal class DownloadLicenseAction(
    private val onDownloadLicense: (String) -> Unit,
    private val item: DealerRegistrationItem,
) : () -> Unit {
    override fun invoke() {
        onDownloadLicense.invoke(item.id)
    }
}
