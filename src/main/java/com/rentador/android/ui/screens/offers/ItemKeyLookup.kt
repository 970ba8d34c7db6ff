/*
 * Turns a list index into a key by applying key to that item.
 */
package com.rentador.android.ui.screens.offers

class ItemKeyLookup(
    private val key: (Any?) -> Any?,
    private val items: List<*>
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = key(items[index])
}
