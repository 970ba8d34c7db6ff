/*
 * Derives the owning user id from session tokens and decides whether two image session snapshots
 * still describe the same session. The interceptor relies on this to keep cached photos from
 * crossing accounts.
 */
@file:JvmName("FeedPhotoPolicyKt")

package com.rentador.android.data.network

import com.rentador.android.data.repository.ImageSessionSnapshot
import com.rentador.android.data.repository.SessionTokenSnapshot
import okio.ByteString.Companion.decodeBase64
import org.json.JSONObject

// Reads the user id from the token's payload segment; any parse failure yields null.
private fun ownerFromToken(token: String?): String? = runCatching {
    // The payload is the second dot-separated segment; a null token or one without a dot yields
    // null.
    val payload = token?.split('.')?.getOrNull(1) ?: return@runCatching null
    val json = payload.decodeBase64()?.utf8() ?: return@runCatching null
    val value = JSONObject(json).optString("userId")
    // Only 24 hex characters are accepted, lowercased so case variants compare equal.
    value.takeIf { it.matches(Regex("^[a-fA-F0-9]{24}$")) }?.lowercase()
}.getOrNull()

fun feedPhotoOwner(session: SessionTokenSnapshot): String? {
    val access = ownerFromToken(session.accessToken)
    val refresh = ownerFromToken(session.refreshToken)
    // Tokens naming different users yield no owner; when only one token parses, its owner is used.
    if (access != null && refresh != null && access != refresh) return null
    return access ?: refresh
}

/**
 * Two sessions with no readable owner still match if namespace and revision agree.
 */
fun sameImageSession(expected: ImageSessionSnapshot, current: ImageSessionSnapshot) =
    current.cacheNamespace == expected.cacheNamespace &&
        current.session.sessionRevision == expected.session.sessionRevision &&
        feedPhotoOwner(current.session) == feedPhotoOwner(expected.session)
