/*
 * Lets an index-based caller reuse a per-item contentType function by passing it the element at
 * that index.
 */
package com.rentador.android.ui.screens.admin

import kotlin.jvm.internal.Lambda

/** Maps a row index to the content type the caller gives for the item at that index. */
class ModeratorDealerContentType(
    private val contentType: (Any?) -> Any?,
    private val items: List<Any?>,
) : Lambda<Any?>(1), (Int) -> Any? {
    /**
     * A null element is passed to contentType as it is; an out-of-range index fails first.
     */
    override fun invoke(index: Int): Any? =
        contentType(items[index])
}
