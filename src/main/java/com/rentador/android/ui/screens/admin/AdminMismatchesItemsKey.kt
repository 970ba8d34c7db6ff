package com.rentador.android.ui.screens.admin

/** Maps a list index to the key of the item at that index. */
class AdminMismatchesItemsKey(
    private val key: (Any?) -> Any,
    private val items: List<*>,
) : (Int) -> Any {
    /**
     * An index outside items throws IndexOutOfBoundsException; key gets the element itself.
     */
    override operator fun invoke(index: Int): Any = key(items[index])
}
