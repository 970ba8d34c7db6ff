/*
 * Carries a downloaded license file's name, MIME type and raw bytes.
 */
package com.rentador.android.ui.viewmodels

data class DealerLicenseDownloadData(
    val fileName: String,
    val mimeType: String,
    val bytes: ByteArray
)
