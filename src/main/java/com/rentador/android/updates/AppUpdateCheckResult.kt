/*
 * Closed set of outcomes an update check can report: checking disabled, already current, an
 * available release with its blocking flag, or a classified error.
 */
package com.rentador.android.updates

import java.io.File

sealed interface AppUpdateCheckResult {
    data object Disabled : AppUpdateCheckResult
    data object UpToDate : AppUpdateCheckResult
    data class Available(
        val manifest: AndroidReleaseManifest,
        val mandatory: Boolean,
        val downloadedApk: File? = null,
    ) : AppUpdateCheckResult

    data class Error(
        val kind: AppUpdateErrorKind,
        val message: String,
    ) : AppUpdateCheckResult
}
