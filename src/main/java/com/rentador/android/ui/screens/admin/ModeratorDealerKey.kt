/*
 * Adapts a per-item key function for an index-based lookup, reading items first and handing the
 * result to key.
 */
package com.rentador.android.ui.screens.admin

import kotlin.jvm.internal.Lambda

/** Maps a row index to the key the caller gives for the item at that index. */
class ModeratorDealerKey(
    private val key: (Any?) -> Any,
    private val items: List<Any?>,
) : Lambda<Any>(1), (Int) -> Any {
    /**
     * An index outside items fails in the list lookup before key is called.
     */
    override fun invoke(index: Int): Any =
        key(items[index])
}
