/*
 * Checks a remote JSON release manifest for a newer build of this app, downloads and verifies its
 * APK, and builds the intents that hand it to the system installer. maybeCheckForUpdate goes to
 * the network at most once per six-hour window unless forced, and otherwise replays the last valid
 * manifest JSON cached in preferences through resolveCachedResult. Both paths validate the
 * manifest and compare its versionCode with the installed one. downloadUpdate streams the APK into
 * a temporary file while hashing it and records the verified file, so later checks can reuse it
 * through findVerifiedDownloadedApk. The dismissed version, the downloaded artifact, the cached
 * manifest and the last check time are shared state in one private preferences file; callers pass
 * an Available manifest to downloadUpdate, then the returned file to buildInstallIntent.
 */
package com.rentador.android.updates

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.provider.Settings
import androidx.core.content.FileProvider
import androidx.core.content.pm.PackageInfoCompat
import androidx.core.net.toUri
import com.google.gson.Gson
import com.rentador.android.data.network.ApiConfig
import dagger.hilt.android.qualifiers.ApplicationContext
import java.io.File
import java.net.URI
import java.security.MessageDigest
import java.util.Locale
import java.util.concurrent.TimeUnit
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.CacheControl
import okhttp3.OkHttpClient
import okhttp3.Request

/**
 * Hilt keeps one instance per application, built with the application context so it can outlive
 * any activity.
 */
@Singleton
class AndroidReleaseUpdateRepository @Inject constructor(
    @ApplicationContext private val context: Context,
) {

    companion object {
        private const val PREFS_NAME = "android_release_update"
        private const val KEY_DISMISSED_VERSION_CODE = "dismissed_version_code"
        private const val KEY_DOWNLOADED_VERSION_CODE = "downloaded_version_code"
        private const val KEY_DOWNLOADED_APK_PATH = "downloaded_apk_path"
        private const val KEY_CACHED_MANIFEST_JSON = "cached_manifest_json"
        private const val KEY_LAST_CHECKED_AT = "last_checked_at"
        /**
         * A getter, so the URL is rebuilt from ApiConfig.BASE_URL on each access; validateManifest
         * also uses its host as the only host allowed for the APK.
         */
        private val MANIFEST_URL: String get() = "${ApiConfig.BASE_URL}/downloads/android/release/latest.json"
    }

    /**
     * The preferences file is opened on first use, not when Hilt constructs the repository.
     */
    private val prefs by lazy { context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE) }
    private val gson = Gson()
    /**
     * callTimeout spans the whole call, including reading the body, so the APK download uses a copy
     * of this client without it.
     */
    private val publicHttpClient: OkHttpClient = OkHttpClient.Builder()
        .connectTimeout(8, TimeUnit.SECONDS)
        .readTimeout(30, TimeUnit.SECONDS)
        .writeTimeout(30, TimeUnit.SECONDS)
        .callTimeout(45, TimeUnit.SECONDS)
        .retryOnConnectionFailure(true)
        .build()

    /**
     * When false, maybeCheckForUpdate returns Disabled without touching the network or
     * preferences.
     */
    val isEnabled: Boolean
        get() = MANIFEST_URL.isNotBlank()

    fun getInstalledVersionCode(): Int {
        val packageInfo = context.packageManager.getPackageInfo(context.packageName, 0)
        // toInt keeps only the low 32 bits of the long version code, which is the range the
        // manifest's Int fields are compared against.
        return PackageInfoCompat.getLongVersionCode(packageInfo).toInt()
    }

    /**
     * Before Android O, installing from unknown sources was a device-wide setting rather than a
     * per-app permission, so this returns true there.
     */
    fun canRequestPackageInstalls(): Boolean =
        Build.VERSION.SDK_INT < Build.VERSION_CODES.O ||
            context.packageManager.canRequestPackageInstalls()

    /**
     * Only one version is remembered; dismissing another replaces it, mandatory updates ignore it,
     * and a successful download clears it.
     */
    fun dismissOptionalUpdate(versionCode: Int) {
        prefs.edit().putInt(KEY_DISMISSED_VERSION_CODE, versionCode).apply()
    }

    /**
     * The action constant exists only from Android O; callers should need this intent only when
     * canRequestPackageInstalls returns false.
     */
    @SuppressLint("InlinedApi")
    fun buildUnknownSourcesSettingsIntent(): Intent =
        Intent(
            Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES,
            "package:${context.packageName}".toUri(),
        ).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)

    fun buildInstallIntent(apkFile: File): Intent {
        val archiveInfo = context.packageManager.getPackageArchiveInfo(apkFile.absolutePath, 0)
        // A file that cannot be parsed gives null archive info, which also fails this comparison,
        // so only an APK with this app's own package name is handed on.
        if (archiveInfo?.packageName != context.packageName) {
            throw AppUpdateException(
                kind = AppUpdateErrorKind.INSTALL_HANDOFF_FAILED,
                message = "APK belongs to a different application",
            )
        }
        // The authority string must match the FileProvider declared in the app manifest, or
        // getUriForFile throws.
        val uri: Uri = FileProvider.getUriForFile(
            context,
            "com.rentador.android.fileprovider",
            apkFile,
        )
        return Intent(Intent.ACTION_VIEW).apply {
            setDataAndType(uri, "application/vnd.android.package-archive")
            addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            // Lets the installer read the content URI without access to the app's cache directory.
            addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
        }
    }

    suspend fun maybeCheckForUpdate(force: Boolean = false): AppUpdateCheckResult = withContext(Dispatchers.IO) {
        if (!isEnabled) return@withContext AppUpdateCheckResult.Disabled

        if (!force) {
            val lastCheckedAt = prefs.getLong(KEY_LAST_CHECKED_AT, 0L)
            // 6 × 60 × 60 × 1000 = 21,600,000 ms.
            val sixHoursMs = 6 * 60 * 60 * 1000L
            // On first run lastCheckedAt is 0, so the difference is huge and a fetch happens; a
            // clock set backward makes the difference negative, which counts as recent.
            if (System.currentTimeMillis() - lastCheckedAt < sixHoursMs) {
                return@withContext resolveCachedResult()
            }
        }

        try {
            val installedVersionCode = getInstalledVersionCode()
            val manifest = fetchManifest()
            // Written only after a fetched manifest passes validation, so a failed check is
            // retried on the next call instead of waiting six hours.
            prefs.edit().putLong(KEY_LAST_CHECKED_AT, System.currentTimeMillis()).apply()

            if (manifest.packageName != context.packageName) {
                clearDownloadedArtifact()
                return@withContext AppUpdateCheckResult.UpToDate
            }

            val blocking = manifest.requiresBlockingUpdate(installedVersionCode)
            // Example: installed 42 and manifest 42 gives UpToDate, and any stored APK for an
            // older release is deleted.
            if (manifest.versionCode <= installedVersionCode) {
                clearDownloadedArtifact()
                return@withContext AppUpdateCheckResult.UpToDate
            }

            val dismissedVersionCode = prefs.getInt(KEY_DISMISSED_VERSION_CODE, 0)
            // Example: dismissed 43 and manifest 43 gives UpToDate; once the manifest moves to 44,
            // the update is offered again.
            if (!blocking && dismissedVersionCode == manifest.versionCode) {
                return@withContext AppUpdateCheckResult.UpToDate
            }

            // A previously downloaded file is offered only if its recorded version matches and its
            // hash still matches the manifest.
            val downloadedApk = findVerifiedDownloadedApk(manifest)
            AppUpdateCheckResult.Available(
                manifest = manifest,
                mandatory = blocking,
                downloadedApk = downloadedApk,
            )
        } catch (exception: AppUpdateException) {
            // Failures are returned as Error results rather than thrown, keeping the kind chosen
            // where the exception was raised.
            AppUpdateCheckResult.Error(exception.kind, exception.message ?: "Update check failed")
        } catch (exception: Exception) {
            // Any other failure, such as a network I/O error or a failure reading the package
            // info, is reported as a manifest fetch failure.
            AppUpdateCheckResult.Error(
                kind = AppUpdateErrorKind.MANIFEST_FETCH_FAILED,
                message = exception.message ?: "Update check failed",
            )
        }
    }

    suspend fun downloadUpdate(
        manifest: AndroidReleaseManifest,
        onProgress: (bytesRead: Long, totalBytes: Long?) -> Unit,
    ): File = withContext(Dispatchers.IO) {
        // Repeats the package check because the manifest may come from the cache or from a caller
        // rather than from a fresh fetch.
        if (manifest.packageName != context.packageName) {
            throw AppUpdateException(
                kind = AppUpdateErrorKind.INVALID_MANIFEST,
                message = "Update belongs to a different application",
            )
        }

        val request = Request.Builder()
            .url(manifest.apkUrl)
            .cacheControl(CacheControl.Builder().noCache().build())
            .get()
            .build()

        val downloadsDir = File(context.cacheDir, "downloads").apply { mkdirs() }
        // Example: versionName "1.2 beta/3" becomes "1.2-beta-3", so the name cannot add path
        // separators to the file name.
        val safeVersionName = manifest.versionName.replace("[^a-zA-Z0-9._-]+".toRegex(), "-")
        val targetFile = File(downloadsDir, "watch-source-${safeVersionName}-${manifest.versionCode}.apk")
        // Bytes are written to this side file first, so the target name only ever holds an APK
        // whose hash matched.
        val partialFile = File(downloadsDir, "${targetFile.name}.download")

        // A zero callTimeout disables the 45 s whole-call limit for large downloads; the connect
        // and read timeouts still apply.
        publicHttpClient.newBuilder().callTimeout(0, TimeUnit.SECONDS).build()
            .newCall(request).execute().use { response ->
            if (!response.isSuccessful || response.body == null) {
                throw AppUpdateException(
                    kind = AppUpdateErrorKind.DOWNLOAD_FAILED,
                    message = "APK download failed with HTTP ${response.code}",
                )
            }

            val body = response.body!!
            // Unknown length (-1) and zero both become null, so progress callers must handle a
            // missing total.
            val totalBytes = body.contentLength().takeIf { it > 0L }
            val digest = MessageDigest.getInstance("SHA-256")
            var bytesRead = 0L

            body.byteStream().use { inputStream ->
                partialFile.outputStream().use { outputStream ->
                    val buffer = ByteArray(DEFAULT_BUFFER_SIZE)
                    while (true) {
                        val read = inputStream.read(buffer)
                        if (read < 0) break
                        outputStream.write(buffer, 0, read)
                        digest.update(buffer, 0, read)
                        bytesRead += read
                        // Called on the IO dispatcher after every chunk, so callers must switch
                        // threads themselves to update UI.
                        onProgress(bytesRead, totalBytes)
                    }
                    outputStream.flush()
                }
            }

            // Lowercase hex, two characters per byte, 64 characters for SHA-256.
            val checksum = digest.digest().joinToString(separator = "") { byte -> "%02x".format(byte) }
            // Compared ignoring case because validateManifest accepts upper- or lowercase hex.
            if (!checksum.equals(manifest.sha256, ignoreCase = true)) {
                partialFile.delete()
                throw AppUpdateException(
                    kind = AppUpdateErrorKind.CHECKSUM_MISMATCH,
                    message = "Downloaded APK checksum mismatch",
                )
            }

            // Removes a file left from an earlier download of the same version so the rename can
            // take its name.
            if (targetFile.exists()) {
                targetFile.delete()
            }
            partialFile.renameTo(targetFile)

            // Records which version the file belongs to, and clears any dismissal since the user
            // chose to download.
            prefs.edit()
                .putInt(KEY_DOWNLOADED_VERSION_CODE, manifest.versionCode)
                .putString(KEY_DOWNLOADED_APK_PATH, targetFile.absolutePath)
                .remove(KEY_DISMISSED_VERSION_CODE)
                .apply()

            return@withContext targetFile
        }
    }

    /**
     * Makes the same decisions as the network path from the cached JSON; a missing, unparseable or
     * invalid cache is reported as UpToDate, never as Error.
     */
    private fun resolveCachedResult(): AppUpdateCheckResult {
        val cachedManifestJson = prefs.getString(KEY_CACHED_MANIFEST_JSON, null)?.trim().orEmpty()
        if (cachedManifestJson.isBlank()) return AppUpdateCheckResult.UpToDate

        val manifest = runCatching {
            gson.fromJson(cachedManifestJson, AndroidReleaseManifest::class.java)
        }.getOrNull() ?: return AppUpdateCheckResult.UpToDate

        try {
            validateManifest(manifest)
        } catch (_: AppUpdateException) {
            return AppUpdateCheckResult.UpToDate
        }

        val installedVersionCode = getInstalledVersionCode()
        // Also catches the case where the app was updated since the manifest was cached, which
        // makes the cached release old.
        if (manifest.packageName != context.packageName || manifest.versionCode <= installedVersionCode) {
            clearDownloadedArtifact()
            return AppUpdateCheckResult.UpToDate
        }

        val blocking = manifest.requiresBlockingUpdate(installedVersionCode)
        val dismissedVersionCode = prefs.getInt(KEY_DISMISSED_VERSION_CODE, 0)
        if (!blocking && dismissedVersionCode == manifest.versionCode) {
            return AppUpdateCheckResult.UpToDate
        }

        return AppUpdateCheckResult.Available(
            manifest = manifest,
            mandatory = blocking,
            downloadedApk = findVerifiedDownloadedApk(manifest),
        )
    }

    /**
     * Stores the raw response body, and fetchManifest calls it only after validation succeeds, so
     * the cache holds only a manifest that passed.
     */
    private fun cacheManifest(manifestJson: String) {
        prefs.edit().putString(KEY_CACHED_MANIFEST_JSON, manifestJson).apply()
    }

    private fun fetchManifest(): AndroidReleaseManifest {
        val request = Request.Builder()
            .url(MANIFEST_URL)
            .cacheControl(CacheControl.Builder().noCache().build())
            .get()
            .build()

        publicHttpClient.newCall(request).execute().use { response ->
            if (!response.isSuccessful || response.body == null) {
                throw AppUpdateException(
                    kind = AppUpdateErrorKind.MANIFEST_FETCH_FAILED,
                    message = "Update manifest request failed with HTTP ${response.code}",
                )
            }

            // Reads the whole body into memory, which the manifest's raw text needs for caching.
            val rawBody = response.body!!.string()
            val manifest = try {
                gson.fromJson(rawBody, AndroidReleaseManifest::class.java)
            } catch (exception: Exception) {
                throw AppUpdateException(
                    kind = AppUpdateErrorKind.INVALID_MANIFEST,
                    message = "Update manifest is not valid JSON",
                    cause = exception,
                )
            }
            validateManifest(manifest)
            cacheManifest(rawBody)
            return manifest
        }
    }

    /**
     * Throws INVALID_MANIFEST on the first rule that fails; accepts a nullable value because Gson
     * returns null for empty input.
     */
    private fun validateManifest(manifest: AndroidReleaseManifest?) {
        if (manifest == null) {
            throw AppUpdateException(
                kind = AppUpdateErrorKind.INVALID_MANIFEST,
                message = "Update manifest payload is empty",
            )
        }

        if (manifest.versionCode <= 0 || manifest.versionName.isBlank()) {
            throw AppUpdateException(
                kind = AppUpdateErrorKind.INVALID_MANIFEST,
                message = "Update manifest has invalid version fields",
            )
        }

        if (!manifest.sha256.matches(Regex("^[a-fA-F0-9]{64}$"))) {
            throw AppUpdateException(
                kind = AppUpdateErrorKind.INVALID_MANIFEST,
                message = "Update manifest has invalid sha256",
            )
        }

        // Example: versionCode 50 with minSupportedVersionCode 60 is rejected, as is any minimum
        // of 0 or below.
        if (manifest.minSupportedVersionCode <= 0 || manifest.minSupportedVersionCode > manifest.versionCode) {
            throw AppUpdateException(
                kind = AppUpdateErrorKind.INVALID_MANIFEST,
                message = "Update manifest has invalid minSupportedVersionCode",
            )
        }

        // A string that cannot be parsed becomes null here instead of throwing, and is reported as
        // a malformed URL.
        val manifestUri = runCatching { URI(MANIFEST_URL) }.getOrNull()
        val apkUri = runCatching { URI(manifest.apkUrl) }.getOrNull()
        if (manifestUri == null || apkUri == null) {
            throw AppUpdateException(
                kind = AppUpdateErrorKind.INVALID_MANIFEST,
                message = "Update manifest contains malformed URL",
            )
        }

        // A relative apkUrl has no host, which becomes an empty string and is rejected below.
        val apkHost = apkUri.host?.lowercase(Locale.US).orEmpty()
        val manifestHost = manifestUri.host?.lowercase(Locale.US).orEmpty()
        val localDebugHosts = setOf("localhost", "127.0.0.1", "10.0.2.2")
        // Plain HTTP is allowed only for these local hosts, and since the hosts must match, the
        // manifest URL must use the same local host.
        val allowInsecureLocalHost = apkHost in localDebugHosts

        // The APK must come from the manifest's own host, over HTTPS unless that host is local.
        if ((!apkUri.scheme.equals("https", ignoreCase = true) && !allowInsecureLocalHost) ||
            apkHost.isBlank() ||
            apkHost != manifestHost
        ) {
            throw AppUpdateException(
                kind = AppUpdateErrorKind.INVALID_MANIFEST,
                message = "Update manifest points to an untrusted APK host",
            )
        }
    }

    /**
     * Returns the recorded download only if it belongs to this manifest's version and still hashes
     * to its sha256; every failing case also clears the record.
     */
    private fun findVerifiedDownloadedApk(manifest: AndroidReleaseManifest): File? {
        val downloadedVersionCode = prefs.getInt(KEY_DOWNLOADED_VERSION_CODE, 0)
        val path = prefs.getString(KEY_DOWNLOADED_APK_PATH, null)?.trim().orEmpty()
        if (downloadedVersionCode != manifest.versionCode || path.isBlank()) {
            clearDownloadedArtifact()
            return null
        }

        val file = File(path)
        if (!file.exists()) {
            clearDownloadedArtifact()
            return null
        }

        // Reads the whole APK into memory to hash it, on every check that reaches this point.
        val checksum = MessageDigest.getInstance("SHA-256")
            .digest(file.readBytes())
            .joinToString(separator = "") { byte -> "%02x".format(byte) }
        if (!checksum.equals(manifest.sha256, ignoreCase = true)) {
            file.delete()
            clearDownloadedArtifact()
            return null
        }

        return file
    }

    /**
     * Deletes the recorded APK and its preferences entries but leaves the dismissed version, the
     * cached manifest and any leftover ".download" file.
     */
    private fun clearDownloadedArtifact() {
        val path = prefs.getString(KEY_DOWNLOADED_APK_PATH, null)?.trim().orEmpty()
        if (path.isNotBlank()) {
            runCatching { File(path).delete() }
        }
        prefs.edit()
            .remove(KEY_DOWNLOADED_VERSION_CODE)
            .remove(KEY_DOWNLOADED_APK_PATH)
            .apply()
    }
}
