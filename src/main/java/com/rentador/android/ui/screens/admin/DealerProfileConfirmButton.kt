/*
 * Renders the save button for the dealer profile editor. On click, it reads the current text of
 * each editable profile field, sends those values with the target dealer's id to the update
 * callback, and then clears the shared target state. The field states are only read here; they are
 * written elsewhere.
 */
package com.rentador.android.ui.screens.admin

import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.res.stringResource

import com.rentador.android.R
import com.rentador.android.data.model.DealerRegistrationItem

internal class DealerProfileConfirmButton(
    private val onUpdateProfile: (String, String, String, String, String, String, String) -> Unit,
    private val target: DealerRegistrationItem,
    private val profileEmail: MutableState<String>,
    private val profilePhone: MutableState<String>,
    private val profileCompanyName: MutableState<String>,
    private val profileLicenseNumber: MutableState<String>,
    private val profileCompanyAddress: MutableState<String>,
    private val profileReason: MutableState<String>,
    private val profileTarget: MutableState<DealerRegistrationItem?>,
) {
    @Composable
    operator fun invoke() {
        // The lambda is only rebuilt when the callback or target changes. It reads each
        // MutableState's value at click time, so the latest typed text is sent even though the
        // field states are not remember keys.
        val updateProfileClick =
            remember(onUpdateProfile, target) {
                {
                    // All seven arguments are Strings passed by position. They go in this order:
                    // id, email, phone, company name, license number, address, reason. Any
                    // reordering compiles, but values would land in the wrong parameters.
                    onUpdateProfile(
                        target.id,
                        profileEmail.value,
                        profilePhone.value,
                        profileCompanyName.value,
                        profileLicenseNumber.value,
                        profileCompanyAddress.value,
                        profileReason.value
                    )
                    // The target is cleared only after the callback returns, so the callback gets
                    // the values before the target is reset.
                    profileTarget.value = null
                }
            }
        TextButton(
            onClick = updateProfileClick,
            colors = ButtonDefaults.textButtonColors(contentColor = AdminPrimary)
        ) {
            Text(stringResource(R.string.admin_dealers_profile_save))
        }
    }
}
