/*
 * Function object returning null for every argument, whatever its type.
 */
package com.rentador.android.ui.screens.admin

object AdminMismatchesItemsNullDefault : (Any?) -> Nothing? {
    override operator fun invoke(it: Any?): Nothing? = null
}
