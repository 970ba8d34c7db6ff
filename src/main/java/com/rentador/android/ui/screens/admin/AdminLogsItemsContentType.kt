package com.rentador.android.ui.screens.admin

/** Maps a list index to the content type of the item at that index. */
class AdminLogsItemsContentType(
    private val contentType: (Any?) -> Any?,
    private val items: List<*>,
) : (Int) -> Any? {
    /**
     * Same index lookup as the key mapper; a null result passes through.
     */
    override operator fun invoke(index: Int): Any? = contentType(items[index])
}
