/*
 * Coil interceptor that scopes feed photo caching to the current image session. Each request gets
 * a hashed key used for both the memory and disk caches, and the memory cache policy is narrowed
 * by what the memory policy allows for that key. After loading, disk hits are recorded and entries
 * that may not be read are evicted. The session is checked both before and after the load, so a
 * result is discarded if the session changed while it was loading.
 */
package com.rentador.android.data.network

import coil.decode.DataSource
import coil.intercept.Interceptor
import coil.memory.MemoryCache
import coil.request.CachePolicy
import coil.request.ErrorResult
import coil.request.ImageRequest
import coil.request.ImageResult
import coil.request.SuccessResult
import java.io.IOException
import okhttp3.HttpUrl
import okhttp3.HttpUrl.Companion.toHttpUrlOrNull

class FeedPhotoSessionInterceptor(
    private val origin: HttpUrl,
    private val namespace: String,
    private val memoryPolicy: FeedPhotoMemoryPolicy,
    private val evict: (MemoryCache.Key) -> Unit,
    private val current: () -> Boolean
) : Interceptor {
    override suspend fun intercept(chain: Interceptor.Chain): ImageResult {
        if (!current()) {
            return ErrorResult(null, chain.request, IOException("Image session is unavailable"))
        }
        val source = chain.request.data.toString().toHttpUrlOrNull()
        val key = source?.let { FeedPhotoPolicy.cacheKey(it, origin, namespace) }
        // Data that does not parse as an HTTP URL keeps the original request and cache settings.
        val request = if (key == null) chain.request else {
            val memory = chain.request.memoryCachePolicy
            val read = memory.readEnabled && memoryPolicy.canRead(key)
            val write = memory.writeEnabled && memoryPolicy.canWrite(key)
            chain.request.newBuilder()
                .memoryCacheKey(key)
                .diskCacheKey(key)
                .memoryCachePolicy(
                    when {
                        read && write -> CachePolicy.ENABLED
                        read -> CachePolicy.READ_ONLY
                        write -> CachePolicy.WRITE_ONLY
                        else -> CachePolicy.DISABLED
                    }
                )
                .build()
        }
        val result = chain.proceed(request)
        if (key != null && result is SuccessResult) {
            if (result.dataSource == DataSource.DISK) memoryPolicy.recordDiskHit(key)
            // The memory entry is evicted when the key is not readable, so a response marked stale
            // or no-store is not served from memory later.
            if (!memoryPolicy.canRead(key)) result.memoryCacheKey?.let(evict)
        }
        // The result is discarded if the session changed while the load was in progress.
        return if (current()) result else ErrorResult(null, request, IOException("Image session changed during load"))
    }
}
