/*
 * Maps a lazy-list index to the content type of the item at that position.
 */
package com.rentador.android.ui.screens.offers

class ItemContentTypeLambda(
    private val contentType: (Any?) -> Any?,
    private val items: List<Any?>,
) : Function1<Int, Any?> {

    override fun invoke(index: Int): Any? = contentType(items[index])
}
