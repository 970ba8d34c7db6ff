/*
 * Renders one lazy-list entry: a text button whose click calls onMore directly, with its label
 * drawn by MoreButtonContent.
 */
package com.rentador.android.ui.screens.admin

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable

// AdminDealerReportsContent.kt:56
// Compose lambda class for item() in LazyColumn
internal class MoreButtonItem(
	private val onMore: () -> Unit,
) {
	@Composable
	operator fun invoke(
		scope: LazyItemScope,
	) {
		TextButton(
			onClick = onMore,
		) {
			MoreButtonContent()
		}
	}
}
