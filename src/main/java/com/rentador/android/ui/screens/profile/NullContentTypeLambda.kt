/*
 * Maps any argument to null; the Nothing? return type allows no other result.
 */
package com.rentador.android.ui.screens.profile

private object NullContentTypeLambda : Function1<Any?, Nothing?> {
    override fun invoke(it: Any?): Nothing? = null
}
