/*
 * Draws the item at a list index with AdminLogCard, casting it to LogEntry, which throws for any
 * other type.
 */
package com.rentador.android.ui.screens.admin

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import com.rentador.android.data.model.LogEntry

class AdminLogsItemContent(
    private val items: List<*>,
) {
    @Composable
    operator fun invoke(receiver: LazyItemScope, index: Int) {
        val item = items[index] as LogEntry
        AdminLogCard(item)
    }
}
