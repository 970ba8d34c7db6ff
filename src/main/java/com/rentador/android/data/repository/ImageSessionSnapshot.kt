/*
 * Immutable pair of a session token snapshot and a cache namespace.
 */
package com.rentador.android.data.repository

data class ImageSessionSnapshot(
    val session: SessionTokenSnapshot,
    val cacheNamespace: String,
)
