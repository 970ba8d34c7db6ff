/*
 * Shows whether a billing plan is active as a small label. The padding and font size both go
 * through scaled with the same scale, so they change together. The caller supplies the text
 * colour.
 */
package com.rentador.android.ui.screens.admin

import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.rentador.android.R
import com.rentador.android.data.model.AdminBillingPlanItem
import com.rentador.android.ui.util.scaled

private class AdminBillingPlanStatusText(
    private val item: AdminBillingPlanItem,
    private val scale: Float,
    private val statusFg: Color,
) {

    @Composable
    operator fun invoke() {
        // Padding of 8 by 3 dp and the labelSmall font size both use the same scale value, so text
        // and padding stay in proportion. Only fontSize is replaced in the copied style.
        Text(
            if (item.isActive) {
                stringResource(R.string.admin_billing_plans_active)
            } else {
                stringResource(R.string.admin_billing_plans_inactive)
            },
            modifier = Modifier.padding(
                horizontal = scaled(8.dp, scale),
                vertical = scaled(3.dp, scale),
            ),
            color = statusFg,
            style = MaterialTheme.typography.labelSmall.copy(
                fontSize = MaterialTheme.typography.labelSmall.fontSize.scaled(scale),
            ),
        )
    }
}
