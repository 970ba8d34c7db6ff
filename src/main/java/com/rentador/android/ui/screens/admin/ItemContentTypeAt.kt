/*
 * Maps a list index to the content type of the item at that position.
 */
package com.rentador.android.ui.screens.admin

internal class ItemContentTypeAt(
    private val contentType: (Any?) -> Any?,
    private val items: List<Any?>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? {
        // An index outside the list throws.
        return contentType(items[index])
    }
}
