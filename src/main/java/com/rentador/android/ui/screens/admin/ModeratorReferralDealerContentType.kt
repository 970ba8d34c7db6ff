/*
 * Turns a per-item contentType function into an index-based one by reading items at that index.
 */
package com.rentador.android.ui.screens.admin

import kotlin.jvm.internal.Lambda

class ModeratorReferralDealerContentType(
    private val contentType: (Any?) -> Any?,
    private val items: List<Any?>,
) : Lambda<Any?>(1), (Int) -> Any? {
    override fun invoke(index: Int): Any? =
        contentType(items[index])
}
