/*
 * Computes a key for the item at an index using the item-based key function.
 */
package com.rentador.android.ui.screens.profile

private class ItemKeyByIndex(
    private val key: (Any) -> Any?,
    private val items: List<Any>,
) : Function1<Int, Any?> {
    override fun invoke(index: Int): Any? {
        return key(items[index])
    }
}
