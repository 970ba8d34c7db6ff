package com.rentador.android.ui.screens.offers

// Default content type lambda: no content type for any item.
object DefaultContentType : (Any?) -> Any? {
    /**
     * Ignores its argument; every item, null included, gets the same null.
     */
    override fun invoke(item: Any?): Any? = null
}
