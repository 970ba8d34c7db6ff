/*
 * Chooses the label of the button that flips a plan's state: an active plan shows deactivate and
 * an inactive one shows activate.
 */
package com.rentador.android.ui.screens.admin

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import com.rentador.android.R
import com.rentador.android.data.model.AdminBillingPlanItem

private class AdminBillingPlanToggleLabel(
    private val item: AdminBillingPlanItem,
) {

    /**
     * Because this is a RowScope extension, it can fill a Row-scoped content slot such as a
     * button's content.
     */
    @Composable
    operator fun RowScope.invoke() {
        Text(
            if (item.isActive) {
                stringResource(R.string.admin_billing_plans_deactivate)
            } else {
                stringResource(R.string.admin_billing_plans_activate)
            },
        )
    }
}
