/*
 * Holds the state of the in-app update flow for the UI and moves it through check, download and
 * install steps by calling the repository. All state lives in one MutableStateFlow that is exposed
 * read-only, and each method changes it with copy, so fields it does not name keep their values.
 * Creating the view model starts a forced check and, when updates are enabled, a repeating forced
 * check. A check can fill availableManifest, downloadUpdate needs that manifest and fills
 * downloadedApkPath, and installDownloadedUpdate needs that path; dismissing clears them, but only
 * for optional updates.
 */
package com.rentador.android.ui.viewmodels

import android.app.Activity
import android.content.Context
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.rentador.android.R
import com.rentador.android.updates.AndroidReleaseUpdateRepository
import com.rentador.android.updates.AppUpdateCheckResult
import com.rentador.android.updates.AppUpdateErrorKind
import com.rentador.android.updates.AppUpdateException
import dagger.hilt.android.qualifiers.ApplicationContext
import java.io.File
import javax.inject.Inject
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

class AppUpdateViewModel @Inject constructor(
    private val repository: AndroidReleaseUpdateRepository,
    @ApplicationContext private val appContext: Context,
) : ViewModel() {

    /**
     * Seeded from the repository so the UI has the enabled flag and installed version code before
     * any check finishes.
     */
    private val _uiState = MutableStateFlow(
        AppUpdateUiState(
            enabled = repository.isEnabled,
            currentVersionCode = repository.getInstalledVersionCode(),
        )
    )
    val uiState: StateFlow<AppUpdateUiState> = _uiState.asStateFlow()

    init {
        maybeCheckForUpdate(force = true)
        schedulePeriodicChecks()
    }

    fun maybeCheckForUpdate(force: Boolean = false) {
        // Skips the call while updates are disabled or a download or check is running, so a check
        // cannot reset the state of a download that is in progress.
        if (!repository.isEnabled || _uiState.value.downloadInProgress || _uiState.value.checking) {
            return
        }
        viewModelScope.launch {
            // Clears any earlier error and the unknown-sources flag at the start of every check.
            _uiState.update { it.copy(checking = true, unknownSourcesRequired = false, errorMessage = null) }
            when (val result = repository.maybeCheckForUpdate(force)) {
                AppUpdateCheckResult.Disabled,
                AppUpdateCheckResult.UpToDate -> {
                    _uiState.update {
                        it.copy(
                            checking = false,
                            availableManifest = null,
                            mandatory = false,
                            downloadedApkPath = null,
                            unknownSourcesRequired = false,
                            errorMessage = null,
                        )
                    }
                }
                is AppUpdateCheckResult.Available -> {
                    // If the repository reports an APK that is already downloaded, its path is set
                    // here, so the UI can offer install without calling downloadUpdate again.
                    _uiState.update {
                        it.copy(
                            checking = false,
                            availableManifest = result.manifest,
                            mandatory = result.mandatory,
                            downloadInProgress = false,
                            downloadProgress = null,
                            downloadedApkPath = result.downloadedApk?.absolutePath,
                            unknownSourcesRequired = false,
                            errorMessage = null,
                        )
                    }
                }
                is AppUpdateCheckResult.Error -> {
                    // A failed check keeps a mandatory update on screen with its error text, while
                    // an optional update is hidden and no error is shown.
                    _uiState.update {
                        it.copy(
                            checking = false,
                            availableManifest = if (it.mandatory) it.availableManifest else null,
                            errorMessage = if (it.mandatory) localizedError(result.kind) else null,
                        )
                    }
                }
            }
        }
    }

    fun dismissOptionalUpdate() {
        val manifest = _uiState.value.availableManifest ?: return
        // Mandatory updates cannot be dismissed, and nothing is recorded in the repository in that
        // case.
        if (_uiState.value.mandatory) return
        repository.dismissOptionalUpdate(manifest.versionCode)
        _uiState.update {
            it.copy(
                availableManifest = null,
                downloadInProgress = false,
                downloadProgress = null,
                downloadedApkPath = null,
                unknownSourcesRequired = false,
                errorMessage = null,
            )
        }
    }

    fun downloadUpdate() {
        val manifest = _uiState.value.availableManifest ?: return
        // A second tap during a download is ignored.
        if (_uiState.value.downloadInProgress) return
        viewModelScope.launch {
            _uiState.update {
                it.copy(
                    downloadInProgress = true,
                    downloadProgress = null,
                    unknownSourcesRequired = false,
                    errorMessage = null,
                )
            }
            try {
                // Progress is a whole percent. For example, 512 of 2048 bytes gives 51200 / 2048 =
                // 25. An unknown or zero total gives null.
                val file = repository.downloadUpdate(manifest) { downloaded, total ->
                    val progress = if (total != null && total > 0L) {
                        ((downloaded * 100L) / total).toInt().coerceIn(0, 100)
                    } else {
                        null
                    }
                    _uiState.update { it.copy(downloadProgress = progress) }
                }
                _uiState.update {
                    it.copy(
                        downloadInProgress = false,
                        downloadProgress = 100,
                        downloadedApkPath = file.absolutePath,
                        errorMessage = null,
                    )
                }
            } catch (error: Exception) {
                // Exceptions that carry no update error kind are reported as a download failure.
                val kind = (error as? AppUpdateException)?.kind ?: AppUpdateErrorKind.DOWNLOAD_FAILED
                _uiState.update {
                    it.copy(
                        downloadInProgress = false,
                        downloadProgress = null,
                        errorMessage = localizedError(kind),
                    )
                }
            }
        }
    }

    fun installDownloadedUpdate(activity: Activity) {
        // A null path becomes an empty string, and a blank path means there is nothing to install.
        val path = _uiState.value.downloadedApkPath?.trim().orEmpty()
        if (path.isBlank()) return

        if (!repository.canRequestPackageInstalls()) {
            _uiState.update {
                it.copy(
                    unknownSourcesRequired = true,
                    errorMessage = appContext.getString(R.string.app_update_unknown_sources_required),
                )
            }
            // Opens the system setting and stops. The caller must call this method again once
            // permission is granted.
            activity.startActivity(repository.buildUnknownSourcesSettingsIntent())
            return
        }

        val file = File(path)
        // If the downloaded file has gone, the path is cleared so the UI falls back to offering
        // the download again.
        if (!file.exists()) {
            _uiState.update {
                it.copy(
                    downloadedApkPath = null,
                    errorMessage = localizedError(AppUpdateErrorKind.DOWNLOAD_FAILED),
                )
            }
            return
        }

        // Any exception thrown while starting the installer is caught and shown as an install
        // handoff error instead of being thrown to the caller.
        val launched = runCatching {
            activity.startActivity(repository.buildInstallIntent(file))
        }.isSuccess

        if (!launched) {
            _uiState.update {
                it.copy(errorMessage = localizedError(AppUpdateErrorKind.INSTALL_HANDOFF_FAILED))
            }
        }
    }

    private fun localizedError(kind: AppUpdateErrorKind): String {
        return appContext.getString(
            when (kind) {
                AppUpdateErrorKind.INVALID_MANIFEST -> R.string.app_update_error_invalid_manifest
                AppUpdateErrorKind.MANIFEST_FETCH_FAILED -> R.string.app_update_error_manifest_fetch_failed
                AppUpdateErrorKind.DOWNLOAD_FAILED -> R.string.app_update_error_download_failed
                AppUpdateErrorKind.CHECKSUM_MISMATCH -> R.string.app_update_error_checksum_mismatch
                AppUpdateErrorKind.INSTALL_HANDOFF_FAILED -> R.string.app_update_error_install_failed
            }
        )
    }

    private fun schedulePeriodicChecks() {
        if (!repository.isEnabled) return
        // Re-check every six hours while the view model is alive.
        val intervalMs = 21_600_000L
        // The loop runs until viewModelScope is cancelled, which also cancels the pending delay.
        // The guards in maybeCheckForUpdate still skip a round if a check or download is running.
        viewModelScope.launch {
            while (true) {
                delay(intervalMs)
                maybeCheckForUpdate(force = true)
            }
        }
    }
}
