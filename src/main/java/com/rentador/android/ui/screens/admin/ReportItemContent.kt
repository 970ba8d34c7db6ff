/*
 * Renders the LazyColumn entry at a given index as a full-width outlined card, passing the state
 * and onOpen to ReportCardContent for its body.
 */
package com.rentador.android.ui.screens.admin

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.OutlinedCard
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import com.rentador.android.data.model.DealerReportItem
import com.rentador.android.ui.viewmodels.AdminDealerReportsState

// AdminDealerReportsContent.kt:36
// Compose lambda class for items() in LazyColumn
class ReportItemContent(
	private val items: List<DealerReportItem>,
	private val state: AdminDealerReportsState,
	private val onOpen: (String) -> Unit,
) {
	@Composable
	operator fun invoke(
		scope: LazyItemScope,
		index: Int,
	) {
		// index must lie within items, or this lookup throws.
		val item = items[index]
		OutlinedCard(
			modifier = Modifier.fillMaxWidth(),
		) {
			// The card's ColumnScope is passed as the body's scope argument.
			ReportCardContent(state, item, onOpen)(this)
		}
	}
}
