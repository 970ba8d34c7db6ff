/*
 * Declares two tones, Primary and Danger, with no attached data.
 */
package com.rentador.android.ui.screens

internal enum class WhatsAppActionTone {
    Primary,
    Danger,
}
