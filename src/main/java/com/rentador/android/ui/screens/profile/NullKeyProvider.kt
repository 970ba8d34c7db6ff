/*
 * Maps any item, including null, to null.
 */
package com.rentador.android.ui.screens.profile

internal object NullKeyProvider : Function1<Any?, Nothing?> {

    override fun invoke(item: Any?): Nothing? {
        return null
    }
}
