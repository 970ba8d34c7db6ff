/*
 * Lays out a date range picker whose state, colours and selected bounds all come from the caller,
 * followed by a hint and two footer buttons. Both the headline and the apply button turn the start
 * and end epoch milliseconds into local dates at a fixed UTC offset. The caller decides whether
 * the range is valid and whether the calendar fits, and this code only passes those flags on.
 * Cancel forwards straight to onDismiss, and apply hands the two converted strings to onConfirm.
 */
package com.rentador.android.ui.screens.analytics

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.imePadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.DatePickerColors
import androidx.compose.material3.DateRangePicker
import androidx.compose.material3.DateRangePickerState
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.rentador.android.R
import java.time.Instant
import java.time.ZoneOffset

/**
 * Body of the report date range dialog: the range picker, a hint line and a
 * cancel/apply footer. The column is capped at 92% of the screen height and
 * padded for the keyboard; dates are passed on as UTC `yyyy-MM-dd` strings.
 */
@Composable
internal fun ReportDatePickerContent(
    picker: DateRangePickerState,
    calendarFits: Boolean,
    pickerColors: DatePickerColors,
    start: Long?,
    end: Long?,
    onDismiss: () -> Unit,
    onConfirm: (from: String, to: String) -> Unit,
    valid: Boolean,
) {
    // The cap follows the current screen height, so an 800dp screen gives a column of at most
    // 736dp.
    val configuration = LocalConfiguration.current
    Column(
        modifier = Modifier
            .heightIn(max = (configuration.screenHeightDp.dp * 0.92f))
            .imePadding(),
    ) {
        // A weight with fill = false lets the picker shrink so the hint and footer stay inside the
        // capped column, but it never stretches past its content or the 440dp limit.
        DateRangePicker(
            state = picker,
            modifier = Modifier
                .weight(1f, fill = false)
                .fillMaxWidth()
                .heightIn(max = 440.dp),
            title = {
                Text(stringResource(R.string.business_custom))
            },
            headline = {
                Text(
                    text = if (start == null || end == null) {
                        // While either bound is unset, the headline reuses the title text instead
                        // of showing a half-chosen range.
                        stringResource(R.string.business_custom)
                    } else {
                        // Because the offset is fixed at UTC rather than the device zone, the same
                        // millisecond value always maps to the same calendar day on every device.
                        analyticsDateRange(
                            Instant.ofEpochMilli(start).atOffset(ZoneOffset.UTC).toLocalDate().toString(),
                            Instant.ofEpochMilli(end).atOffset(ZoneOffset.UTC).toLocalDate().toString(),
                        )
                    },
                    modifier = Modifier.padding(horizontal = 16.dp, vertical = 12.dp),
                    style = MaterialTheme.typography.bodyMedium,
                )
            },
            // The mode toggle is only offered when the calendar fits the window.
            showModeToggle = calendarFits,
            colors = pickerColors,
        )
        // The hint is always shown; valid only decides whether the apply button is enabled.
        Text(
            text = stringResource(R.string.business_range_invalid),
            modifier = Modifier.padding(horizontal = 16.dp, vertical = 8.dp),
            style = MaterialTheme.typography.bodySmall,
        )
        HorizontalDivider(
            color = MaterialTheme.colorScheme.outline,
        )
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(16.dp),
            horizontalArrangement = Arrangement.spacedBy(12.dp),
            verticalAlignment = Alignment.Top,
        ) {
            // Equal weights give the two buttons the same width, and each keeps a minimum height
            // of 48dp.
            OutlinedButton(
                onClick = onDismiss,
                modifier = Modifier.weight(1f).heightIn(min = 48.dp),
                shape = RoundedCornerShape(10.dp),
            ) {
                Text(stringResource(R.string.cancel))
            }
            // The `!!` assumes both bounds are non-null whenever valid is true. The caller must
            // keep that rule, or tapping apply throws.
            Button(
                onClick = {
                    val from = Instant.ofEpochMilli(start!!).atOffset(ZoneOffset.UTC).toLocalDate().toString()
                    val to = Instant.ofEpochMilli(end!!).atOffset(ZoneOffset.UTC).toLocalDate().toString()
                    onConfirm(from, to)
                },
                modifier = Modifier.weight(1f).heightIn(min = 48.dp),
                enabled = valid,
                shape = RoundedCornerShape(10.dp),
            ) {
                Text(stringResource(R.string.business_apply))
            }
        }
    }
}
