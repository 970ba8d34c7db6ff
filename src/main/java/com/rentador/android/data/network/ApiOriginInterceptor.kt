/*
 * Passes requests for the API origin through unchanged. For any other origin it removes
 * Authorization, and it throws an IOException when a call that started at the API origin would
 * carry a body there, such as after a redirect.
 */
package com.rentador.android.data.network

import java.io.IOException
import okhttp3.HttpUrl
import okhttp3.Interceptor
import okhttp3.Response

class ApiOriginInterceptor(
    private val apiOrigin: HttpUrl,
) : Interceptor {
    override fun intercept(chain: Interceptor.Chain): Response {
        val request = chain.request()
        if (request.url.hasSameOrigin(apiOrigin)) {
            return chain.proceed(request)
        }
        if (chain.call().request().url.hasSameOrigin(apiOrigin) && request.body != null) {
            throw IOException("Refusing to redirect an API request body to another origin")
        }
        return chain.proceed(
            request.newBuilder()
                .removeHeader("Authorization")
                .build(),
        )
    }
}
