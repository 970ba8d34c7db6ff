/*
 * Checks a release manifest before its APK is fetched. The manifest URL must be HTTPS, or allowed
 * local HTTP, and the APK must sit on the same origin in the same directory. Every failure throws
 * AppUpdateException with INVALID_MANIFEST through invalid.
 */
package com.rentador.android.updates

import java.net.URI

internal object AndroidReleasePolicy {
    fun source(uri: String, allowLocalHttp: Boolean): URI {
        // An unparsable string becomes null and fails the check below.
        val parsed = runCatching { URI(uri) }.getOrNull()
        // Plain HTTP is only accepted for loopback and emulator hosts when explicitly allowed
        val localHttp =
            allowLocalHttp &&
                parsed?.scheme == "http" &&
                parsed.host in setOf("localhost", "127.0.0.1", "10.0.2.2")
        if (
            parsed == null ||
            parsed.host.isNullOrBlank() ||
            parsed.rawUserInfo != null ||
            parsed.rawQuery != null ||
            parsed.rawFragment != null ||
            (parsed.scheme != "https" && !localHttp)
        ) invalid("Untrusted manifest origin")
        return parsed
    }

    fun validate(
        manifest: AndroidReleaseManifest?,
        manifestUrl: String,
        packageName: String,
        allowLocalHttp: Boolean,
    ) {
        if (
            manifest == null ||
            manifest.packageName != packageName ||
            manifest.versionCode <= 0 ||
            manifest.versionName.isNullOrBlank() ||
            manifest.minSupportedVersionCode <= 0 ||
            manifest.minSupportedVersionCode > manifest.versionCode ||
            manifest.sha256?.matches(Regex("[a-fA-F0-9]{64}")) != true ||
            manifest.fileSizeBytes?.let { it <= 0L } == true
        ) invalid("Invalid update manifest")

        val source = source(manifestUrl, allowLocalHttp)
        val apk = runCatching { URI(manifest.apkUrl) }.getOrNull() ?: invalid("Invalid APK URL")
        // The APK must be a single file directly inside the manifest's directory
        val releasePath = Regex(
            "${Regex.escape(source.resolve(".").rawPath)}[a-zA-Z0-9][a-zA-Z0-9._-]*\\.apk"
        )
        if (!apk.host.equals(source.host, ignoreCase = true) ||
            apk.scheme != source.scheme ||
            apk.effectivePort != source.effectivePort ||
            apk.rawUserInfo != null ||
            apk.rawQuery != null ||
            apk.rawFragment != null ||
            apk.rawPath?.matches(releasePath) != true
        ) invalid("Untrusted APK destination")
    }

    /**
     * Fills in scheme defaults so an explicit :443 and an omitted port compare equal.
     */
    private val URI.effectivePort: Int get() = when {
        port != -1 -> port
        scheme == "https" -> 443
        else -> 80
    }
    /**
     * Returns Nothing, which lets calls stand in elvis and if branches as expressions.
     */
    private fun invalid(message: String): Nothing = throw AppUpdateException(
        AppUpdateErrorKind.INVALID_MANIFEST,
        message,
    )
}
