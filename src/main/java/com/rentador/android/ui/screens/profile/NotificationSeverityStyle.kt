/*
 * Pairs a display label with the text color used to render it.
 */
package com.rentador.android.ui.screens.profile

import androidx.compose.ui.graphics.Color

internal data class NotificationSeverityStyle(
    val label: String,
    val textColor: Color,
)
