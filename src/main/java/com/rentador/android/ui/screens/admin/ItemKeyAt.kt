/*
 * Maps a list index to a key computed from the item there.
 */
package com.rentador.android.ui.screens.admin

internal class ItemKeyAt(
    private val key: (Any?) -> Any?,
    private val items: List<Any?>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? {
        return key(items[index])
    }
}
