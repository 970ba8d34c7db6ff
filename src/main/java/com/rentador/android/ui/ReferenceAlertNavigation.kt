/*
 * Turns an alert link into a ReferenceAlertTarget, or null when the link is blank, off-origin, on
 * an unknown page or missing one valid reference. Any parse or decode exception is absorbed by
 * runCatching and also yields null.
 */
package com.rentador.android.ui

import com.rentador.android.data.model.normalizeAlertReference
import java.net.URI
import java.net.URLDecoder

fun resolveReferenceAlertTarget(
    link: String?,
    apiOrigin: String,
): ReferenceAlertTarget? = runCatching {
    val candidate = link?.trim()?.takeIf { it.isNotEmpty() } ?: return@runCatching null
    val target = URI(candidate)
    val origin = URI(apiOrigin)
    // Links carrying user info or a fragment are rejected before any origin check.
    if (target.rawUserInfo != null || target.fragment != null) return@runCatching null
    // Absolute links must point at the API origin; relative ones must be path-only.
    if (target.isAbsolute) {
        // Port comparison is exact, so an explicit :443 does not match an origin with no port
        // (-1).
        if (target.scheme !in listOf("http", "https") ||
            !target.scheme.equals(origin.scheme, ignoreCase = true) ||
            !target.host.equals(origin.host, ignoreCase = true) ||
            target.port != origin.port
        ) {
            return@runCatching null
        }
    } else if (target.rawAuthority != null || !target.path.startsWith('/')) {
        return@runCatching null
    }
    // Only these two exact paths map to a direction; a trailing slash or other path yields null.
    val direction = when (target.path) {
        "/web/search.html" -> "requests"
        "/web/offers.html" -> "offers"
        else -> return@runCatching null
    }
    // Exactly one "reference" query parameter with a value is accepted.
    val referenceValues = (target.rawQuery ?: "")
        .split('&')
        .map { it.split('=', limit = 2) }
        .filter { URLDecoder.decode(it[0], "UTF-8") == "reference" }
    // For example, ?reference=A&reference=B or a bare ?reference fails here.
    if (referenceValues.size != 1 || referenceValues.single().size != 2) return@runCatching null
    val reference = URLDecoder.decode(referenceValues.single()[1], "UTF-8")
    val canonicalReference = normalizeAlertReference(reference) ?: return@runCatching null
    ReferenceAlertTarget(direction = direction, reference = canonicalReference)
}.getOrNull()
