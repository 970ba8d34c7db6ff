/*
 * Tracks, per cache key, until when a feed photo may be served from the in-memory image cache and
 * whether it may be stored there at all. HTTP responses set freshness from Cache-Control max-age,
 * or from Expires, minus the response's current age. Disk hits get a one-minute window unless HTTP
 * data already exists for the key. Every public method holds the instance lock, so all threads
 * share the access-ordered map under one lock.
 */
package com.rentador.android.data.network

import java.time.ZonedDateTime
import java.time.format.DateTimeFormatter
import okhttp3.Response

class FeedPhotoMemoryPolicy(
    private val capacity: Int = 2048,
    private val now: () -> Long = { System.currentTimeMillis() }
) {
    // freshUntil is epoch millis from now(); canWrite turns false after a no-store, no-cache or
    // unaccepted-status response; fromHttp stops a later disk hit from replacing header-derived
    // data.
    private data class PhotoMemoryEntry(val freshUntil: Long, val canWrite: Boolean, val fromHttp: Boolean)

    // Access-ordered map that drops the least recently used entry once capacity is exceeded.
    private val entries = object : LinkedHashMap<String, PhotoMemoryEntry>(16, 0.75f, true) {
        override fun removeEldestEntry(eldest: MutableMap.MutableEntry<String, PhotoMemoryEntry>?) = size > capacity
    }

    @Synchronized
    fun canRead(key: String) = entries[key]?.let { it.canWrite && it.freshUntil > now() } == true

    @Synchronized
    fun canWrite(key: String) = entries[key]?.canWrite != false

    @Synchronized
    fun recordHttp(key: String, response: Response) {
        val receivedAt = now()
        // A bare 304 keeps the earlier write permission but never extends freshness: a previous
        // freshUntil of receivedAt+30000 becomes receivedAt, so canRead turns false.
        if (response.code == 304 && response.header("Cache-Control") == null) {
            val previous = entries[key]
            entries[key] = PhotoMemoryEntry(
                minOf(previous?.freshUntil ?: receivedAt, receivedAt),
                previous?.canWrite != false,
                true
            )
            return
        }
        val cacheControl = response.cacheControl
        // Any status other than 200 or 304, for example 206, blocks memory writes the same way
        // no-store does.
        if (cacheControl.noStore || cacheControl.noCache || response.code !in setOf(200, 304)) {
            entries[key] = PhotoMemoryEntry(receivedAt, canWrite = false, fromHttp = true)
            return
        }
        val receivedResponseAt = response.receivedResponseAtMillis.takeIf { it > 0 } ?: receivedAt
        val servedDateAt = httpDate(response.header("Date")) ?: receivedResponseAt
        // Age header seconds are clamped to one year and converted to millis; a missing or
        // non-numeric header counts as zero.
        val ageHeaderActive = response.header("Age")?.toLongOrNull()?.coerceIn(0, 31_536_000)?.times(1_000) ?: 0
        // Age of the response: apparent or header age, plus request delay and time since it arrived.
        val currentAge = maxOf(0, receivedResponseAt - servedDateAt, ageHeaderActive) +
            maxOf(0, receivedResponseAt - (response.sentRequestAtMillis.takeIf { it > 0 } ?: receivedResponseAt)) +
            maxOf(0, receivedAt - receivedResponseAt)
        // max-age takes priority over Expires. For example, max-age 60 with a currentAge of 15000
        // ms gives freshUntil receivedAt+45000, and an age above the TTL gives receivedAt.
        val ttl = if (cacheControl.maxAgeSeconds >= 0) cacheControl.maxAgeSeconds.toLong() * 1_000
        else httpDate(response.header("Expires"))?.let { maxOf(0, it - servedDateAt) } ?: 0L
        entries[key] = PhotoMemoryEntry(receivedAt + maxOf(0, ttl - currentAge), canWrite = true, fromHttp = true)
    }

    @Synchronized
    fun recordDiskHit(key: String) {
        // An HTTP-derived entry is never replaced, so disk hits cannot extend or revive it.
        if (entries[key]?.fromHttp != true) {
            entries[key] = PhotoMemoryEntry(now() + 60_000, canWrite = true, fromHttp = false)
        }
    }

    @Synchronized
    fun clear() = entries.clear()
    private fun httpDate(value: String?) = value?.let {
        runCatching { ZonedDateTime.parse(it, DateTimeFormatter.RFC_1123_DATE_TIME).toInstant().toEpochMilli() }.getOrNull()
    }
}
