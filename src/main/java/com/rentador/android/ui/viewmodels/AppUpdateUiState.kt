/*
 * Immutable snapshot of update-check state; its two getters derive install readiness and dialog
 * visibility from the fields on each access.
 */
package com.rentador.android.ui.viewmodels

import com.rentador.android.updates.AndroidReleaseManifest

data class AppUpdateUiState(
    val enabled: Boolean = false,
    val currentVersionCode: Int = 0,
    val checking: Boolean = false,
    val availableManifest: AndroidReleaseManifest? = null,
    val mandatory: Boolean = false,
    val downloadInProgress: Boolean = false,
    val downloadProgress: Int? = null,
    val downloadedApkPath: String? = null,
    val unknownSourcesRequired: Boolean = false,
    val errorMessage: String? = null
) {
    /**
     * True once a non-blank downloaded APK path is set.
     */
    val readyToInstall: Boolean
        get() = !downloadedApkPath.isNullOrBlank()

    /**
     * False unless enabled; after that, mandatory, an offered manifest or a running download each
     * suffice.
     */
    val shouldShowDialog: Boolean
        get() = enabled && (
            mandatory ||
                availableManifest != null ||
                downloadInProgress
            )
}
