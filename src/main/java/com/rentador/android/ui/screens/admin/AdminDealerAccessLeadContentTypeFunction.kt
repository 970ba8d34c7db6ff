/*
 * Maps a list index to a content type by passing the lead at that index to contentType.
 */
package com.rentador.android.ui.screens.admin

import com.rentador.android.data.model.AdminDealerAccessLeadItem

internal class AdminDealerAccessLeadContentTypeFunction(
    private val contentType: (Any?) -> Any,
    private val items: List<AdminDealerAccessLeadItem>
) : (Int) -> Any {
    override fun invoke(index: Int): Any = contentType(items[index])
}
