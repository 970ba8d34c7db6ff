/*
 * Turns a possibly null dealer name into short uppercase initials. The name is split on
 * whitespace, stripped to letters and digits, and the tokens "unknown" are dropped. The initials
 * come from the first two tokens, or from one token's first two useful characters.
 */
package com.rentador.android.ui.util

import java.util.Locale

fun buildDealerInitials(rawName: String?, fallback: String = "D"): String {
    // Tokens hold only letters and digits, so leadingAlnum takes the first character. For example,
    // " j.-p. Smith " becomes ["jp","Smith"] and then "JS".
    val tokens = rawName
        ?.trim()
        ?.split(WHITESPACE_REGEX)
        ?.map { token -> token.replace(NON_ALNUM_REGEX, "") }
        ?.filter { token -> token.isNotBlank() && !token.equals("unknown", ignoreCase = true) }
        .orEmpty()
    // Prefer tokens that contain at least one letter; fall back to all tokens otherwise.
    val preferredTokens = tokens.filter { token ->
        token.any { it.isLetter() }
    }
    // "77 Motors" keeps only "Motors", giving "MO". "123 456" has no token with a letter, so both
    // tokens are used, giving "14".
    val effectiveTokens = if (preferredTokens.isNotEmpty()) preferredTokens else tokens
    val initials = when {
        effectiveTokens.size >= 2 ->
            buildString {
                append(effectiveTokens[0].leadingAlnum())
                append(effectiveTokens[1].leadingAlnum())
            }
        effectiveTokens.size == 1 ->
            effectiveTokens[0].firstTwoMeaningfulChars()
        else -> ""
    }.uppercase(Locale.getDefault())
    return if (initials.isNotBlank()) {
        initials
    } else {
        // The fallback is cleaned the same way, so a fallback with only symbols still ends as "D".
        fallback.filter { it.isLetterOrDigit() }.uppercase(Locale.getDefault()).take(2).ifBlank { "D" }
    }
}

private fun String.leadingAlnum(): Char = firstOrNull { it.isLetterOrDigit() } ?: first()

private fun String.firstTwoMeaningfulChars(): String {
    val letters = filter { it.isLetter() }
    if (letters.length >= 2) return letters.take(2)
    val alnum = filter { it.isLetterOrDigit() }
    if (alnum.length >= 2) return alnum.take(2)
    return alnum.take(1)
}

private val WHITESPACE_REGEX = "\\s+".toRegex()
private val NON_ALNUM_REGEX = "[^\\p{L}\\p{N}]".toRegex()
