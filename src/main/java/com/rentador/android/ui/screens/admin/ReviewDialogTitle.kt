/*
 * Shows the review dialog's title. It uses the approve title when the action state is exactly
 * "approve" and the reject title for any other value.
 */
package com.rentador.android.ui.screens.admin

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.res.stringResource
import com.rentador.android.R

internal class ReviewDialogTitle(
    private val reviewAction: MutableState<String>,
) {
    @Composable
    fun Content() {
        Text(if (reviewAction.value == "approve") stringResource(R.string.admin_dealers_approve_title) else stringResource(R.string.admin_dealers_reject_title))
    }
}
