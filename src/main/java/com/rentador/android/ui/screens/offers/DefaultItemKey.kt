package com.rentador.android.ui.screens.offers

// Default per-item lambda that yields no value for any item.
object DefaultItemKey : (Any?) -> Any? {
    /**
     * Ignores its argument, so every item, null included, maps to null.
     */
    override fun invoke(item: Any?): Any? = null
}
