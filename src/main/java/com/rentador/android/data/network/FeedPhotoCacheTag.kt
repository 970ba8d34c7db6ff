package com.rentador.android.data.network

/**
 * Request tag carrying a feed photo's cache key, so the HTTP interceptor can record the reply for
 * that key in the memory policy.
 */
data class FeedPhotoCacheTag(val key: String)
