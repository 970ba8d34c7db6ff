/*
 * Turns reference text into a canonical form and builds direction-prefixed keys from it.
 */
package com.rentador.android.data.model

import java.util.Locale

fun normalizeAlertReference(value: String): String? {
    // For example, " ab 12-3 " becomes "AB12-3".
    val reference = value.trim().uppercase(Locale.ROOT).replace(Regex("\\s+"), "")
    if (reference.length !in 3..64) return null
    if (!Regex("^[A-Z0-9][A-Z0-9./-]*$").matches(reference)) return null
    return reference
}

fun referenceAlertKey(direction: String, reference: String): String {
    // Invalid references fall back to the raw, untrimmed text.
    return "$direction:${normalizeAlertReference(reference) ?: reference}"
}
