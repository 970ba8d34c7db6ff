/*
 * Checks the API's /health endpoint and turns OkHttp's asynchronous callback into a suspending
 * Boolean. Any transport failure yields false.
 */
package com.rentador.android.data.network

import java.io.IOException
import kotlin.coroutines.resume
import kotlinx.coroutines.suspendCancellableCoroutine
import okhttp3.Call
import okhttp3.Callback
import okhttp3.HttpUrl
import okhttp3.Request
import okhttp3.Response
import org.json.JSONObject

class ServiceHealthProbe(
    private val calls: Call.Factory,
    private val apiOrigin: HttpUrl
) {
    /**
     * Only the scheme, host and port of apiOrigin are kept: encodedPath replaces any base path and
     * query(null) drops the query, so /v2?x=1 becomes /health.
     */
    suspend fun isAvailable(): Boolean = suspendCancellableCoroutine { continuation ->
        val call = calls.newCall(
            Request.Builder()
                .url(
                    apiOrigin.newBuilder()
                        .encodedPath("/health")
                        .query(null)
                        .build()
                )
                .header("Accept", "application/json")
                .header("Cache-Control", "no-cache")
                .build()
        )
        // This is registered before enqueue, so cancelling the coroutine also aborts the in-flight
        // call.
        continuation.invokeOnCancellation { call.cancel() }
        call.enqueue(object : Callback {
            override fun onFailure(call: Call, e: IOException) {
                continuation.resume(false)
            }

            override fun onResponse(call: Call, response: Response) {
                // Only a 200 from the configured origin with {"status":"ok"} counts as available
                val available = response.use {
                    // it.request is the final request after any redirects, so a redirect to
                    // another host fails the origin check.
                    it.code == 200 &&
                        it.request.url.hasSameOrigin(apiOrigin) &&
                        try {
                            // peekBody reads at most 4096 bytes. Malformed or truncated JSON goes
                            // to the catch and counts as unavailable.
                            JSONObject(it.peekBody(4_096).string()).optString("status") == "ok"
                        } catch (_: Exception) {
                            false
                        }
                }
                continuation.resume(available)
            }
        })
    }
}
