/*
 * Maps every item, null included, to null without reading it.
 */
package com.rentador.android.ui.screens.admin

import kotlin.jvm.internal.Lambda

object ModeratorAccessLeadNullContentType : Lambda<Nothing?>(1), (Any?) -> Nothing? {
    override fun invoke(item: Any?): Nothing? = null
}
