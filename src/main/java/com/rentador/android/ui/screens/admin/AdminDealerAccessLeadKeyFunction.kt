/*
 * Maps a list index to an item key by passing the lead at that index to key.
 */
package com.rentador.android.ui.screens.admin

import com.rentador.android.data.model.AdminDealerAccessLeadItem

internal class AdminDealerAccessLeadKeyFunction(
    private val key: (Any?) -> Any,
    private val items: List<AdminDealerAccessLeadItem>
) : (Int) -> Any {
    override fun invoke(index: Int): Any = key(items[index])
}
