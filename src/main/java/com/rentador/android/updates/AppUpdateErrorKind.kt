/*
 * Failure categories spanning manifest fetch and validation, APK download, checksum comparison and
 * installer handoff.
 */
package com.rentador.android.updates

enum class AppUpdateErrorKind {
    INVALID_MANIFEST,
    MANIFEST_FETCH_FAILED,
    DOWNLOAD_FAILED,
    CHECKSUM_MISMATCH,
    INSTALL_HANDOFF_FAILED,
}
