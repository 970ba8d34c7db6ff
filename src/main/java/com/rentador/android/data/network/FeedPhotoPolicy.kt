/*
 * Normalises feed photo URLs into one canonical form, hashes them with the origin and owner into
 * cache keys, and maps them to protected API fallback paths.
 */
package com.rentador.android.data.network

import okhttp3.HttpUrl
import okio.ByteString.Companion.encodeUtf8

object FeedPhotoPolicy {
    const val DISK_BYTES = 256L * 1024 * 1024
    const val FRESH_SECONDS = 7 * 24 * 60 * 60

    /**
     * Only paths of the form media/catalog/name or media/images/name qualify. The md5 and expires
     * query parameters and the fragment are dropped, so variants that differ only in those share
     * one URL.
     */
    fun canonical(url: HttpUrl, origin: HttpUrl): HttpUrl? {
        if (!url.hasSameOrigin(origin) || url.username.isNotEmpty() || url.password.isNotEmpty()) return null
        val parts = url.pathSegments
        if (parts.size != 3 || parts[0] != "media" || parts[1] !in setOf("catalog", "images") ||
            parts[2].isBlank() || parts[2] == "." || parts[2] == ".." || parts[2].contains('/') || parts[2].contains('\\')) return null
        return url.newBuilder().removeAllQueryParameters("md5").removeAllQueryParameters("expires").fragment(null).build()
    }

    /**
     * URLs that are not canonical are hashed as given, so they still get a distinct, owner-scoped
     * key.
     */
    fun cacheKey(url: HttpUrl, origin: HttpUrl, owner: String): String = ("feed-photo-v1|" +
            "${origin.scheme}://${origin.host}:${origin.port}|$owner|${canonical(url, origin) ?: url}")
        .encodeUtf8().sha256().hex()

    fun protectedFallback(url: HttpUrl, origin: HttpUrl): HttpUrl? {
        val canonical = canonical(url, origin) ?: return null
        // For example, /media/catalog/a.jpg becomes /api/catalog-images/a.jpg, and other query
        // parameters stay.
        val endpoint = if (canonical.pathSegments[1] == "catalog") "/api/catalog-images/" else "/api/images/legacy/"
        return canonical.newBuilder().encodedPath(endpoint + canonical.encodedPathSegments.last()).build()
    }
}
