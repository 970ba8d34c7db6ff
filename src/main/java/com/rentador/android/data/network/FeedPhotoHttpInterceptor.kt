/*
 * Sends each request once and, when our origin answers 410 Gone and the request has a protected
 * fallback URL, closes that reply and retries once at the fallback. A final same-origin reply that
 * is a 200 image, or a 304 with a Cache-Control header, gets a private one-week revalidating
 * Cache-Control, unless its own cache control says no-store or no-cache. The final reply goes to
 * the memory policy when the request carries a cache tag.
 */
package com.rentador.android.data.network

import java.net.HttpURLConnection
import okhttp3.HttpUrl
import okhttp3.Interceptor
import okhttp3.Response

class FeedPhotoHttpInterceptor(
    private val origin: HttpUrl,
    private val memoryPolicy: FeedPhotoMemoryPolicy? = null
) : Interceptor {

    override fun intercept(chain: Interceptor.Chain): Response {
        val request = chain.request()
        // Null means no fallback, which turns off both the retry and the cache rewrite.
        val fallback = FeedPhotoPolicy.protectedFallback(request.url, origin)
        val effectiveRequest = request
        val firstResponse = chain.proceed(effectiveRequest)
        // A gone protected photo on our own origin is retried once via the fallback URL.
        val response = if (
            fallback != null &&
            firstResponse.code == HttpURLConnection.HTTP_GONE &&
            firstResponse.request.url.hasSameOrigin(origin)
        ) {
            firstResponse.close()
            chain.proceed(effectiveRequest.newBuilder().url(fallback).build())
        } else {
            firstResponse
        }
        val requestCacheControl = response.cacheControl
        val contentType = response.header("Content-Type")
            ?.substringBefore(';')
        val retainedImage = contentType
            ?.startsWith("image/", ignoreCase = true) == true
        val recoveredProtected = fallback != null &&
            response.request.url.hasSameOrigin(origin) &&
            (
                response.code == HttpURLConnection.HTTP_NOT_MODIFIED &&
                    response.header("Cache-Control") != null ||
                    response.code == HttpURLConnection.HTTP_OK && retainedImage
                )
        val cacheControlSafe = !requestCacheControl.noStore &&
            !requestCacheControl.noCache
        val adjusted = if (recoveredProtected && cacheControlSafe) {
            response.newBuilder()
                .header("Cache-Control", "private, max-age=604800, must-revalidate")
                .build()
        } else {
            response
        }
        request.tag(FeedPhotoCacheTag::class.java)?.let { cacheTag ->
            memoryPolicy?.recordHttp(cacheTag.key, adjusted)
        }
        return adjusted
    }
}
