/*
 * Provides the Coil image loader for feed photos, with disk and memory caches kept apart per
 * session owner and cache namespace. A StateFlow holds the current loader and starts with a
 * blocked one. initialize() deletes the coil_cache directory and then follows image session
 * snapshots. On each change it publishes a blocked loader and clears the memory policy. If the
 * stored namespace differs, it also clears the disk cache, then publishes an active loader bound
 * to that snapshot. The active loader's call factory and interceptor refuse work once the session
 * no longer matches the one it was built for.
 */
package com.rentador.android.data.network

import android.content.Context
import android.content.SharedPreferences
import android.util.Log
import coil.Coil
import coil.ImageLoader
import coil.disk.DiskCache
import coil.memory.MemoryCache
import com.rentador.android.data.repository.ImageSessionSnapshot
import com.rentador.android.data.repository.SessionTokenSnapshot
import com.rentador.android.data.repository.TokenManager
import dagger.hilt.android.qualifiers.ApplicationContext
import java.io.IOException
import java.util.UUID
import java.util.concurrent.CancellationException
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import okhttp3.Call
import okhttp3.HttpUrl.Companion.toHttpUrl
import okhttp3.OkHttpClient
import okhttp3.Request

@Singleton
class FeedPhotoLoader @Inject constructor(
    @ApplicationContext
    internal val context: Context,
    private val tokens: TokenManager,
    baseClient: OkHttpClient
) {
    private val origin = ApiConfig.BASE_URL.toHttpUrl()
    /**
     * A new random value for each instance is used when the session has no feed photo owner. A
     * namespace built from it never matches the persisted one after a restart, so the disk cache
     * is cleared.
     */
    internal val isolatedOwner = "isolated-${UUID.randomUUID()}"
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.Main.immediate)
    /**
     * Only the first initialize() call launches the collector; later calls return at once.
     */
    private var initialized = false
    internal val metadata: SharedPreferences = context.getSharedPreferences(
        "feed_photo_cache_v1", Context.MODE_PRIVATE
    )
    internal val memoryPolicy = FeedPhotoMemoryPolicy()

    /**
     * Built lazily, so the first access happens inside the IO block of the collector.
     */
    internal val disk: DiskCache by lazy {
        DiskCache.Builder()
            .directory(context.cacheDir.resolve("feed_photos_v1"))
            .maxSizeBytes(256L * 1024 * 1024)
            .build()
    }

    /**
     * OkHttp's own cache is turned off, so responses are cached only by Coil. Inserting the
     * interceptor at index 0 makes it run before any interceptors copied from baseClient.
     */
    private val client = baseClient.newBuilder()
        .cache(null)
        .apply {
            interceptors().add(0, FeedPhotoHttpInterceptor(origin, memoryPolicy))
        }
        .build()

    /**
     * Until a session is processed, consumers get a loader whose interceptor is given a currency
     * check that always returns false.
     */
    internal val mutableLoader = MutableStateFlow(blockedLoader())
    val loader: StateFlow<ImageLoader> = mutableLoader.asStateFlow()

    fun initialize() {
        if (initialized) return
        initialized = true
        Coil.setImageLoader(mutableLoader.value)

        scope.launch {
            withContext(Dispatchers.IO) {
                // Failures are ignored by runCatching, so they cannot stop the collector from
                // starting.
                runCatching { context.cacheDir.resolve("coil_cache").deleteRecursively() }
            }

            var active: ImageSessionSnapshot? = null
            var activeOwner: String? = null
            tokens.imageSessions.collect { snapshot ->
                val owner = feedPhotoOwner(snapshot.session) ?: isolatedOwner
                // Nothing to rebuild while namespace, session revision and owner are unchanged.
                if (active?.cacheNamespace == snapshot.cacheNamespace &&
                    active?.session?.sessionRevision == snapshot.session.sessionRevision &&
                    activeOwner == owner
                ) return@collect

                // Block loads while the cache is switched to the new namespace.
                mutableLoader.value.shutdown()
                memoryPolicy.clear()
                val blocked = blockedLoader()
                mutableLoader.value = blocked
                Coil.setImageLoader(blocked)

                // For example, owner "u1" and cache namespace "n3" give "u1:n3". The disk is
                // cleared only when this differs from the value stored under "namespace", so the
                // same owner and namespace keep their disk entries across restarts.
                val namespace = "$owner:${snapshot.cacheNamespace}"
                val diskReady = try {
                    withContext(Dispatchers.IO) {
                        val cache = disk
                        if (metadata.getString("namespace", null) != namespace) {
                            cache.clear()
                            val committed = metadata.edit().putString("namespace", namespace).commit()
                            // commit() is synchronous, and a failed write lands in the catch. The
                            // loader then runs without a disk cache instead of using a cleared
                            // directory whose namespace was never recorded.
                            if (!committed) throw IOException("Photo cache metadata was not persisted")
                        }
                    }
                    true
                } catch (exception: Exception) {
                    // Cancellation is rethrown so that stopping the scope is not mistaken for a
                    // disk failure.
                    if (exception is CancellationException) throw exception
                    Log.w("FeedPhotos", "Photo disk cache unavailable; using memory cache")
                    false
                }
                // If the session changed during the IO step, the blocked loader stays published
                // and active is left as before.
                if (!isCurrent(snapshot)) return@collect
                val activated = activeLoader(snapshot, namespace, diskReady)
                mutableLoader.value = activated
                Coil.setImageLoader(activated)
                // The blocked loader is shut down only after its replacement is installed, so the
                // published loader is never one that has already been shut down.
                blocked.shutdown()
                active = snapshot
                activeOwner = owner
            }
        }
    }

    internal fun isCurrent(expected: ImageSessionSnapshot): Boolean =
        sameImageSession(expected, tokens.imageSessionSnapshot)

    /**
     * Has no disk cache, a no-op removal callback and a currency check that always returns false.
     */
    internal fun blockedLoader(): ImageLoader = ImageLoader.Builder(context)
        .diskCache(null as DiskCache?)
        .components {
            add(FeedPhotoSessionInterceptor(origin, "blocked", memoryPolicy, { }, { false }))
        }
        .build()

    internal fun activeLoader(
        expected: ImageSessionSnapshot,
        namespace: String,
        diskReady: Boolean
    ): ImageLoader {
        // Every request is checked against the session it was built for and tagged with its cache key.
        val callFactory = object : Call.Factory {
            // This runs when Coil creates the call. A session change throws IOException, so the
            // request fails instead of being sent with other credentials.
            override fun newCall(request: Request): Call {
                val snapshot = tokens.imageSessionSnapshot
                if (!sameImageSession(expected, snapshot)) {
                    throw IOException("Image session changed before request")
                }
                return client.newCall(
                    request.newBuilder()
                        .tag(
                            FeedPhotoCacheTag::class.java,
                            FeedPhotoCacheTag(FeedPhotoPolicy.cacheKey(request.url, origin, namespace))
                        )
                        .tag(SessionTokenSnapshot::class.java, snapshot.session)
                        .build()
                )
            }
        }
        // Each loader gets its own memory cache, so entries from an earlier session are never
        // served. The interceptor can evict entries through the removal callback.
        val cache = MemoryCache.Builder(context).build()
        return ImageLoader.Builder(context)
            .callFactory(callFactory)
            .diskCache(if (diskReady) disk else null)
            .memoryCache(cache)
            .components {
                add(
                    FeedPhotoSessionInterceptor(
                        origin,
                        namespace,
                        memoryPolicy,
                        { cache.remove(it) },
                        { isCurrent(expected) }
                    )
                )
            }
            .respectCacheHeaders(true)
            .crossfade(true)
            .build()
    }
}
