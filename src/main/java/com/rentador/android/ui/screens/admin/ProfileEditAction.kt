/*
 * Seeds the admin profile edit form from one dealer registration, copying email, company name,
 * license number and address as they are, and the dealer phone through
 * formatDealerPhoneForAdminEdit.
 */
package com.rentador.android.ui.screens.admin

import androidx.compose.runtime.MutableState

import com.rentador.android.data.model.DealerRegistrationItem

internal class ProfileEditAction(
    private val item: DealerRegistrationItem,
    private val profileTarget: MutableState<DealerRegistrationItem?>,
    private val profileEmail: MutableState<String>,
    private val profilePhone: MutableState<String>,
    private val profileCompanyName: MutableState<String>,
    private val profileLicenseNumber: MutableState<String>,
    private val profileCompanyAddress: MutableState<String>,
    private val profileReason: MutableState<String>,
) : () -> Unit {
    override fun invoke() {
        profileTarget.value = item
        profileEmail.value = item.email
        profilePhone.value = formatDealerPhoneForAdminEdit(item.dealerPhone)
        profileCompanyName.value = item.companyName
        profileLicenseNumber.value = item.licenseNumber
        profileCompanyAddress.value = item.companyAddress
        // The reason is always cleared, so each edit starts without a reason from an earlier one.
        profileReason.value = ""
    }
}
