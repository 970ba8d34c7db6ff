package com.rentador.android.ui.screens.admin

/** Maps a list index to the key of the item at that index. */
class AdminLogsItemsKey(
    private val key: (Any?) -> Any,
    private val items: List<*>,
) : (Int) -> Any {
    /**
     * Throws IndexOutOfBoundsException when index lies outside items; key sees the element.
     */
    override operator fun invoke(index: Int): Any = key(items[index])
}
