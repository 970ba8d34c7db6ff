/*
 * Describes one selectable login language: its code, flag text and label resource.
 */
package com.rentador.android.ui.screens.auth

internal data class LoginLanguageOption(
    val code: String,
    val flag: String,
    val labelRes: Int,
)
