/*
 * Watches calls to the API origin, reports connection and server outages to the monitor, and turns
 * unusable error responses into a JSON error body. Only application paths are inspected; other
 * origins, image paths and /api/mobile-errors pass straight through. WhatsApp gateway paths never
 * raise outages. The listener reports timeout failures for the call as a whole, which intercept
 * may not see, so it has to be registered on the client as its event listener.
 */
package com.rentador.android.data.network

import java.io.IOException
import java.io.InterruptedIOException
import java.net.SocketTimeoutException
import okhttp3.Call
import okhttp3.EventListener
import okhttp3.HttpUrl
import okhttp3.Interceptor
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.Request
import okhttp3.Response
import okhttp3.ResponseBody.Companion.toResponseBody
import org.json.JSONObject

class ServiceAvailabilityInterceptor(
    private val apiOrigin: HttpUrl,
    private val monitor: ServiceAvailabilityMonitor,
    private val message: (ServiceInterruption?) -> String
) : Interceptor {
    val callFailureListener: EventListener = object : EventListener() {
        override fun callFailed(call: Call, ioe: IOException) {
            val request = call.request()
            if (
                request.url.hasSameOrigin(apiOrigin) &&
                request.isApplicationRequest() &&
                !request.isGatewayRequest() &&
                ioe is InterruptedIOException &&
                ioe !is SocketTimeoutException &&
                ioe.message == "timeout"
            ) {
                monitor.reportFailure(ServiceInterruption.CONNECTION)
            }
        }
    }

    override fun intercept(chain: Interceptor.Chain): Response {
        val request = chain.request()
        if (!request.url.hasSameOrigin(apiOrigin) || !request.isApplicationRequest()) {
            return chain.proceed(request)
        }
        val gatewayRequest = request.isGatewayRequest()

        val response = try {
            chain.proceed(request)
        } catch (exception: IOException) {
            val timeout =
                exception is InterruptedIOException && exception.message == "timeout"
            if (
                !gatewayRequest &&
                (!chain.call().isCanceled() || timeout) &&
                exception.isServiceInterruption()
            ) {
                monitor.reportFailure(ServiceInterruption.CONNECTION)
            }
            // The failure is always rethrown; reporting never swallows it.
            throw exception
        }
        // Canceled calls, and redirects that ended on another origin, are returned unchanged.
        if (
            chain.call().isCanceled() ||
            !response.request.url.hasSameOrigin(apiOrigin)
        ) {
            return response
        }
        val interruptionCode = response.code in setOf(502, 503, 504)
        if (response.isSuccessful) return response

        // Peeks at most 64 KiB without consuming the body, so callers can still read the original.
        // A non-JSON body, or one cut off at the limit, gives null.
        val body = try {
            JSONObject(response.peekBody(64L * 1024).string())
        } catch (exception: Exception) {
            null
        }
        val gatewayUnavailable =
            gatewayRequest ||
                body?.optString("code") == "SUBSCRIPTION_GUARD_UNAVAILABLE"
        if (interruptionCode && !gatewayUnavailable) {
            monitor.reportFailure(ServiceInterruption.SERVER)
        }
        // Replace unusable error bodies with a JSON error carrying a user-facing message
        if (interruptionCode && !gatewayUnavailable || body == null) {
            val text = message(if (interruptionCode) ServiceInterruption.SERVER else null)
            val json = JSONObject()
                .put("success", false)
                .put("message", text)
                .put("error", text)
                .toString()
            // The old body is closed before the replacement is built. Length and encoding headers
            // are dropped because they described the old bytes.
            response.close()
            return response.newBuilder()
                .message(text)
                .removeHeader("Content-Length")
                .removeHeader("Content-Encoding")
                .header("Content-Type", "application/json; charset=utf-8")
                .body(json.toResponseBody("application/json; charset=utf-8".toMediaType()))
                .build()
        }
        return response
    }

    /**
     * Counts /api/, /whatsapp/ and /stats paths, minus the image prefixes and /api/mobile-errors.
     */
    private fun Request.isApplicationRequest(): Boolean {
        val path = url.encodedPath
        return (
            path.startsWith("/api/") ||
                path.startsWith("/whatsapp/") ||
                path == "/stats"
            ) &&
            !path.startsWith("/api/images/") &&
            !path.startsWith("/api/catalog-images/") &&
            path != "/api/mobile-errors"
    }

    private fun Request.isGatewayRequest(): Boolean =
        url.encodedPath.startsWith("/whatsapp/") ||
            url.encodedPath.startsWith("/api/whatsapp/")
}
