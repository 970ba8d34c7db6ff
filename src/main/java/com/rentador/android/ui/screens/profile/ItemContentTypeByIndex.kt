/*
 * Wraps a per-item content-type function so it can be called with a list index.
 */
package com.rentador.android.ui.screens.profile

private class ItemContentTypeByIndex(
    private val contentType: (Any) -> Any?,
    private val items: List<Any>,
) : Function1<Int, Any?> {
    override fun invoke(index: Int): Any? {
        return contentType(items[index])
    }
}
