/*
 * Key function that ignores its argument and always returns null.
 */
package com.rentador.android.ui.screens.admin

private object AdminDealerAccessLeadNoKey : (Any?) -> Nothing? {
    override fun invoke(item: Any?): Nothing? = null
}
