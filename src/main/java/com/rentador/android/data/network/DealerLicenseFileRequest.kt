/*
 * Describes one license file by its name, MIME type and Base64-encoded content.
 */
package com.rentador.android.data.network

data class DealerLicenseFileRequest(
    val fileName: String,
    val mimeType: String,
    val dataBase64: String,
)
