/*
 * A content-type function that ignores its item and always returns null.
 */
package com.rentador.android.ui.screens.admin

internal object NullContentType : (Any?) -> Any? {
    override fun invoke(item: Any?): Any? {
        return null
    }
}
