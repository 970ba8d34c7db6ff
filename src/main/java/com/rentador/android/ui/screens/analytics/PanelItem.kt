/*
 * Wraps PanelContent in Panel so a lazy list can show a failure message and optional retry as one
 * item.
 */
package com.rentador.android.ui.screens.analytics

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

@Composable
internal fun LazyItemScope.PanelItem(code: String?, onRetry: () -> Unit) {
    Panel { PanelContent(code, onRetry) }
}
