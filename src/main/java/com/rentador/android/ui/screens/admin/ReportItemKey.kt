package com.rentador.android.ui.screens.admin

import com.rentador.android.data.model.DealerReportItem

// Maps a list index to the key of the item at that index
class ReportItemKey(
	private val key: Function1<DealerReportItem, Any>,
	private val items: List<DealerReportItem>,
) : Function1<Int, Any> {
	/**
	 * Index must lie within items, and keys must be unique across items.
	 */
	override fun invoke(index: Int): Any = key.invoke(items[index])
}
