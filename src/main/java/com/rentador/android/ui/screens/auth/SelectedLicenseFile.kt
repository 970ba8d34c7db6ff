/*
 * Carries a picked license file as its name, MIME type and Base64 content.
 */
package com.rentador.android.ui.screens.auth

internal data class SelectedLicenseFile(
    val fileName: String,
    val mimeType: String,
    val dataBase64: String,
)
