/*
 * Two URLs share an origin when scheme, host and port all match.
 */
@file:JvmName("ApiAuthorizationInterceptorKt")

package com.rentador.android.data.network

import okhttp3.HttpUrl

fun HttpUrl.hasSameOrigin(other: HttpUrl): Boolean =
    scheme == other.scheme && host == other.host && port == other.port
