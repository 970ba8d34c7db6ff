/*
 * Maps a lazy-list index to the key computed from that item.
 */
package com.rentador.android.ui.screens.offers

class ItemKeyLambda(
    private val key: (Any) -> Any,
    private val items: List<Any>,
) : Function1<Int, Any> {

    override fun invoke(index: Int): Any = key(items[index])
}
