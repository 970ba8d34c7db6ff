/*
 * Renders an announcement editor section where an admin picks audience segments and a delivery
 * mode, with spacing sized by a scale factor. The caller owns selectedSegments and deliveryMode as
 * MutableState, so writes made here reach the caller's other readers and cause recomposition. Each
 * AnnouncementAudienceOption gets a labelled switch. Toggling a switch rebuilds the segment list
 * and then calls onClearPreview. The delivery-mode area passes the same state and callback on to
 * DeliveryModeChips.
 */
package com.rentador.android.ui.screens.admin

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.rentador.android.R
import com.rentador.android.ui.util.scaled

internal class AnnouncementEditorSections(
    private val scale: Float,
    private val selectedSegments: MutableState<List<String>>,
    private val onClearPreview: () -> Unit,
    private val deliveryMode: MutableState<String>,
) {
    @Composable
    fun ColumnScope.Content() {
        // Every padding and spacing value goes through scaled with the same scale, so the whole
        // section resizes together.
        Column(
            modifier = Modifier.fillMaxWidth().padding(14.dp.scaled(scale)),
            verticalArrangement = Arrangement.spacedBy(12.dp.scaled(scale)),
        ) {
            Text(
                stringResource(R.string.admin_announcements_audience_title),
                fontWeight = FontWeight.SemiBold,
                style = MaterialTheme.typography.titleSmall,
            )
            AnnouncementAudienceOption.entries.forEach { option ->
                Row(
                    modifier = Modifier.fillMaxWidth(),
                    verticalAlignment = Alignment.CenterVertically,
                    horizontalArrangement = Arrangement.SpaceBetween,
                ) {
                    Column(modifier = Modifier.weight(1f)) {
                        Text(stringResource(option.labelRes), fontWeight = FontWeight.Medium, style = MaterialTheme.typography.bodyMedium)
                    }
                    // Checked state is worked out from list membership rather than stored, so a
                    // switch always matches the current selectedSegments.
                    val checked = option.key in selectedSegments.value
                    Switch(
                        checked = checked,
                        onCheckedChange = { targetChecked -> onSegmentToggled(option, onClearPreview, selectedSegments, targetChecked) },
                    )
                }
            }

            Text(
                stringResource(R.string.admin_announcements_delivery_title),
                fontWeight = FontWeight.SemiBold,
                style = MaterialTheme.typography.titleSmall,
            )
            FlowRow(
                horizontalArrangement = Arrangement.spacedBy(8.dp.scaled(scale)),
                verticalArrangement = Arrangement.spacedBy(8.dp.scaled(scale)),
            ) {
                // Delivery chips receive the shared deliveryMode state and onClearPreview, so a
                // mode change can clear the preview the same way a segment toggle does.
                DeliveryModeChips(deliveryMode, onClearPreview)
            }
        }
    }

    /**
     * A new list is assigned instead of being edited in place, which lets MutableState notice the
     * change; for example, with ["a"] selected, checking "b" gives ["a","b"], and checking "a"
     * again stays ["a"] because of distinct.
     */
    private fun onSegmentToggled(
        option: AnnouncementAudienceOption,
        onClearPreview: () -> Unit,
        selectedSegments: MutableState<List<String>>,
        checked: Boolean,
    ) {
        selectedSegments.value =
            if (checked) {
                (selectedSegments.value + option.key).distinct()
            } else {
                // Unchecking removes every copy of the key, not only the first.
                selectedSegments.value.filterNot { it == option.key }
            }
        // Runs on every toggle, even one that leaves the list unchanged.
        onClearPreview()
    }
}
