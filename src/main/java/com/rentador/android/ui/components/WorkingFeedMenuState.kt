/*
 * Holds at most one open menu key as Compose state, so open replaces any previous key and close
 * clears it.
 */
package com.rentador.android.ui.components

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue

class WorkingFeedMenuState {
    /**
     * Null means no menu is open.
     */
    var activeKey: String? by mutableStateOf(null)
        private set

    fun open(key: String) {
        activeKey = key
    }

    fun close() {
        activeKey = null
    }
}
