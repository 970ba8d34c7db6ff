/*
 * Resets the passed MutableState flag to false; readers of that state recompose.
 */
package com.rentador.android.ui.screens.admin

import androidx.compose.runtime.MutableState

internal suspend fun HidePasswordCopiedToast(
    passwordCopiedToastShown: MutableState<Boolean>
) {
    passwordCopiedToastShown.value = false
}
