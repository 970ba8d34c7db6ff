package com.rentador.android.ui.screens.admin

import com.rentador.android.data.model.DealerReportItem

// Maps a list index to the content type of the item at that index
class ReportItemContentType(
	private val contentType: Function1<DealerReportItem, Any?>,
	private val items: List<DealerReportItem>,
) : Function1<Int, Any?> {
	/**
	 * Index must lie within items, the list captured at construction.
	 */
	override fun invoke(index: Int): Any? = contentType.invoke(items[index])
}
