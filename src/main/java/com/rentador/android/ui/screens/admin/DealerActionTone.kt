/*
 * Declares four action tones: Primary, Success, Danger and Neutral.
 */
package com.rentador.android.ui.screens.admin

internal enum class DealerActionTone {
    Primary,
    Success,
    Danger,
    Neutral,
}
