/*
 * A content-type function that returns null for every item passed in.
 */
package com.rentador.android.ui.screens.offers

object NullContentTypeLambda : Function1<Any?, Any?> {
    override fun invoke(index: Any?): Nothing? = null
}
