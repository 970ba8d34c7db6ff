/*
 * Turns a list index into a content type by applying contentType to that item.
 */
package com.rentador.android.ui.screens.offers

class ItemContentTypeLookup(
    private val contentType: (Any?) -> Any?,
    private val items: List<*>
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = contentType(items[index])
}
