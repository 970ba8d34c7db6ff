/*
 * Holds one published release's metadata and decides whether the installed build must update
 * before it can continue.
 */
package com.rentador.android.updates

data class AndroidReleaseManifest(
    val versionCode: Int,
    val versionName: String,
    val apkUrl: String,
    val sha256: String,
    val mandatory: Boolean = false,
    val minSupportedVersionCode: Int = versionCode,
    val notes: String? = null,
    val publishedAt: String? = null,
    val fileSizeBytes: Long? = null,
    val packageName: String? = null,
) {
    /**
     * minSupportedVersionCode defaults to versionCode, so installed 41 against release 42 blocks
     * even when mandatory is false.
     */
    fun requiresBlockingUpdate(installedVersionCode: Int): Boolean =
        mandatory || installedVersionCode < minSupportedVersionCode
}
