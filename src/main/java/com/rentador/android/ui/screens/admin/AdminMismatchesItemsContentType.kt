package com.rentador.android.ui.screens.admin

/** Maps a list index to the content type of the item at that index. */
class AdminMismatchesItemsContentType(
    private val contentType: (Any?) -> Any?,
    private val items: List<*>,
) : (Int) -> Any? {
    /**
     * Looks up the element by index like the key mapper; null results are returned unchanged.
     */
    override operator fun invoke(index: Int): Any? = contentType(items[index])
}
