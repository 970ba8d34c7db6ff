/*
 * Makes the account owner the ViewModel store owner for the given content, and discards that
 * content's remembered composition state whenever the session identity changes.
 */
@file:JvmName("AccountViewModelStoreOwnerKt")

package com.rentador.android.ui.navigation

import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.key
import androidx.lifecycle.viewmodel.compose.LocalViewModelStoreOwner

@Composable
fun AccountContent(
    owner: AccountViewModelStoreOwner,
    sessionIdentity: Long,
    content: @Composable () -> Unit,
) {
    CompositionLocalProvider(LocalViewModelStoreOwner provides owner) {
        key(sessionIdentity) { content() }
    }
}
