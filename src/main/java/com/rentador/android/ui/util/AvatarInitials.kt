/*
 * Builds uppercase avatar initials from a name and counts the user-perceived characters in a
 * string, both with a root-locale character BreakIterator.
 */
package com.rentador.android.ui.util

import java.text.BreakIterator
import java.text.Normalizer
import java.util.Locale

private val NAME_WHITESPACE = Regex("[\\s\\p{Z}]+")
private val LEADING_NAME_SYMBOLS = Regex("^[^\\p{L}\\p{N}]+")

fun buildAvatarInitials(name: String?, fallback: String = "U"): String {
    val initialIteratorSource = BreakIterator.getCharacterInstance(Locale.ROOT)
    val normalizedName = Normalizer.normalize(name.orEmpty(), Normalizer.Form.NFC)
    // Words lose leading symbols that are not letters or digits, so "ann @bob lee kim" gives
    // "ABL", and a blank or null name gives the fallback.
    return normalizedName.trim()
        .split(NAME_WHITESPACE)
        .map { word -> word.replace(LEADING_NAME_SYMBOLS, "") }
        .filter { it.isNotBlank() }
        .take(3)
        .joinToString("") { word ->
            val uppercaseWord = word.uppercase(Locale.ROOT)
            // Keep the whole first user-perceived character (grapheme cluster), not just one char.
            initialIteratorSource.setText(uppercaseWord)
            // next() returns the end index of the first grapheme cluster, so the substring keeps
            // any combining marks with their base letter.
            val first = initialIteratorSource.next()
            uppercaseWord.substring(0, first)
        }
        .ifEmpty { fallback }
}

fun avatarInitialCount(initials: String): Int {
    val initialIterator = BreakIterator.getCharacterInstance(Locale.ROOT)
    initialIterator.setText(initials)
    var count = 0
    // Each boundary after the start closes one grapheme cluster, so this counts clusters rather
    // than chars.
    while (initialIterator.next() != BreakIterator.DONE) count++
    return count
}
