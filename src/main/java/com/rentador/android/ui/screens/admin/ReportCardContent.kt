/*
 * Draws the body of one dealer report card inside a padded column, choosing the layout by whether
 * the state has a dealerKey.
 */
package com.rentador.android.ui.screens.admin

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.text.selection.SelectionContainer
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.rentador.android.R
import com.rentador.android.data.model.DealerReportItem
import com.rentador.android.ui.viewmodels.AdminDealerReportsState

// AdminDealerReportsContent.kt:37
internal class ReportCardContent(
    private val state: AdminDealerReportsState,
    private val item: DealerReportItem,
    private val onOpen: (String) -> Unit,
) {
	// Body of the OutlinedCard; the card's ColumnScope is not used directly
	@Composable
	operator fun invoke(
		scope: ColumnScope,
	) {
		Column(
			modifier = Modifier.padding(all = 16.dp),
			verticalArrangement = Arrangement.spacedBy(8.dp),
			horizontalAlignment = Alignment.Start,
		) {
			// A null dealerKey gives a per-dealer summary: a title, selectable name details, the
			// report count and a button to open that dealer.
			if (state.dealerKey == null) {
				Text(
					text = item.dealerName,
					style = MaterialTheme.typography.titleMedium,
				)
				SelectionContainer { DealerNameDetails(item) }
				// The label joins the localized text, a colon and a space, then the number, so a
				// count of 3 ends in ": 3".
				Text(
					text = stringResource(id = R.string.dealer_report_admin_count) + ": " + item.reportCount,
				)
				// Keyed on onOpen and item, so the click handler is rebuilt only when one of them
				// changes, not on every recomposition.
				val onClick = remember(onOpen, item) { ReportOpenAction(onOpen = onOpen, item = item) }
				TextButton(
					onClick = onClick,
				) {
					OpenDealerButtonContent()
				}
			} else {
				// With a dealerKey set, only the full report details are shown, kept selectable
				// for copying.
				SelectionContainer { ReportFullDetails(item) }
			}
		}
	}
}
