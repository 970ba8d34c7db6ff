/*
 * Renders the body of one mobile error report as a vertical stack of texts: the type as a title,
 * the message, a row with severity and count, app and OS versions, an optional last-occurrence
 * line and optional breadcrumbs. Every padding, gap and font size passes through scaled(scale), so
 * the single scale argument sizes the whole block. Missing fields mostly fall back to a string
 * resource or a literal placeholder so the row still appears; only the last-occurrence and
 * breadcrumb sections are left out when their data is absent.
 */
package com.rentador.android.ui.screens.admin

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import com.rentador.android.R
import com.rentador.android.data.model.MobileError
import com.rentador.android.ui.util.scaled
import kotlin.collections.takeLast

/**
 * As an extension on ColumnScope it can only be called from inside a Column's content lambda, yet
 * it lays out its own nested Column with 12dp scaled padding.
 */
@Composable
internal fun ColumnScope.MobileErrorCardContent(
    scale: Float,
    error: MobileError,
) {
    Column(
        modifier = Modifier.padding(12.dp.scaled(scale)),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        // A null type shows the admin_errors_unknown_type resource instead, so the title line is
        // never empty.
        Text(
            (error.type ?: stringResource(R.string.admin_errors_unknown_type)),
            style = MaterialTheme.typography.titleMedium.copy(
                fontSize = MaterialTheme.typography.titleMedium.fontSize.scaled(scale),
            ),
        )
        Spacer(Modifier.height(4.dp.scaled(scale)))
        // Messages are capped at five lines and end with an ellipsis, so a very long message
        // cannot stretch the card without limit.
        Text(
            (error.message ?: stringResource(R.string.admin_errors_no_message)),
            maxLines = 5,
            overflow = TextOverflow.Ellipsis,
            style = MaterialTheme.typography.bodyMedium.copy(
                fontSize = MaterialTheme.typography.bodyMedium.fontSize.scaled(scale),
            ),
        )
        Spacer(Modifier.height(8.dp.scaled(scale)))
        Row(
            horizontalArrangement = Arrangement.spacedBy(12.dp.scaled(scale)),
            verticalAlignment = Alignment.Top,
        ) {
            // Severity falls back to the literal "n/a" and count to 0, so a missing count reads
            // the same as a real count of zero.
            Text(
                stringResource(R.string.admin_errors_severity, (error.severity ?: "n/a")),
                style = MaterialTheme.typography.bodySmall.copy(
                    fontSize = MaterialTheme.typography.bodySmall.fontSize.scaled(scale),
                ),
            )
            Text(
                stringResource(R.string.admin_errors_count, (error.count ?: 0)),
                style = MaterialTheme.typography.bodySmall.copy(
                    fontSize = MaterialTheme.typography.bodySmall.fontSize.scaled(scale),
                ),
            )
        }
        Spacer(Modifier.height(4.dp.scaled(scale)))
        // Each version defaults to "?" on its own, e.g. appVersion "2.1" with a null osVersion
        // formats the resource with "2.1" and "?".
        Text(
            stringResource(
                R.string.admin_errors_app_os,
                (error.appVersion ?: "?"),
                (error.osVersion ?: "?"),
            ),
            style = MaterialTheme.typography.bodySmall.copy(
                fontSize = MaterialTheme.typography.bodySmall.fontSize.scaled(scale),
            ),
            color = MaterialTheme.colorScheme.onSurfaceVariant,
        )
        // Reading into a local lets the compiler smart-cast it to non-null inside the if; when
        // null the line is skipped entirely.
        val last = error.lastOccurrence
        if (last != null) {
            Text(
                stringResource(R.string.admin_errors_last, last),
                style = MaterialTheme.typography.bodySmall.copy(
                    fontSize = MaterialTheme.typography.bodySmall.fontSize.scaled(scale),
                ),
                color = MaterialTheme.colorScheme.onSurfaceVariant,
            )
        }
        val crumbs = error.breadcrumbs
        // With seven breadcrumbs, takeLast(5) shows the third through seventh in list order, each
        // clipped to one line, and the header appears only when at least one exists.
        if (!crumbs.isNullOrEmpty()) {
            Spacer(Modifier.height(6.dp.scaled(scale)))
            Text(
                stringResource(R.string.admin_errors_breadcrumbs),
                style = MaterialTheme.typography.labelMedium.copy(
                    fontSize = MaterialTheme.typography.labelMedium.fontSize.scaled(scale),
                ),
            )
            // Only the most recent breadcrumbs are shown
            crumbs.takeLast(5).forEach { crumb ->
                Text(
                    "• $crumb",
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis,
                    style = MaterialTheme.typography.bodySmall.copy(
                        fontSize = MaterialTheme.typography.bodySmall.fontSize.scaled(scale),
                    ),
                )
            }
        }
    }
}
