/*
 * Renders the confirm label of the dealer review dialog as semibold text, picked from the current
 * review action state.
 */
package com.rentador.android.ui.screens.admin

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import com.rentador.android.R

internal class ReviewActionLabel(
    private val reviewAction: MutableState<String>,
) {
    @Composable
    fun RowScope.Content() {
        // Only the exact value "approve" gives the approve label, so an empty or unknown action
        // reads as reject.
        val s = if (reviewAction.value == "approve") {
            stringResource(R.string.admin_dealers_action_approve)
        } else {
            stringResource(R.string.admin_dealers_action_reject)
        }
        Text(s, fontWeight = FontWeight.SemiBold)
    }
}
