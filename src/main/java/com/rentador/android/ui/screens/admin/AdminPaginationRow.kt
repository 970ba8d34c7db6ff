package com.rentador.android.ui.screens.admin

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import com.rentador.android.R

/**
 * "Previous", the range shown ("26–50 / 60") and "Next". The page buttons appear only when the
 * list spans more than one page of limit rows, and both are disabled while a page loads.
 */
@Composable
internal fun AdminPaginationRow(
    total: Int,
    limit: Int,
    offset: Int,
    visibleCount: Int,
    onPreviousPage: () -> Unit,
    onNextPage: () -> Unit,
    hasMore: Boolean,
    isLoading: Boolean,
) {
    val paged = offset > 0 || total > limit
    val first = if (visibleCount == 0) 0 else offset + 1
    val last = offset + visibleCount
    Row(
        modifier = Modifier.fillMaxWidth(),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = if (paged) Arrangement.SpaceBetween else Arrangement.Center,
    ) {
        if (paged) {
            TextButton(onClick = onPreviousPage, enabled = offset > 0 && !isLoading) {
                Text(stringResource(R.string.admin_pagination_previous))
            }
        }
        Text(
            text = "${numberFormatter.format(first)}–${numberFormatter.format(last)} / ${numberFormatter.format(total)}",
            style = MaterialTheme.typography.bodySmall,
            color = MaterialTheme.colorScheme.onSurfaceVariant,
        )
        if (paged) {
            TextButton(onClick = onNextPage, enabled = hasMore && !isLoading) {
                Text(stringResource(R.string.admin_pagination_next))
            }
        }
    }
}
