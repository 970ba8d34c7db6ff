/*
 * Chooses a contactable dealer phone from a raw phone field and a WhatsApp JID. A digits-only
 * phone wins unless it equals the number in a LID JID; otherwise the digits before a whatsapp.net
 * address are used.
 */
package com.rentador.android.data.model

/**
 * Keeps only digits and returns null outside 8 to 15 digits, e.g. "+44 20 7946" becomes
 * "44207946", 8 digits, kept.
 */
private fun normalizeDealerPhoneDigits(rawValue: String?): String? {
    return rawValue
        ?.replace(Regex("""\D+"""), "")
        ?.trim()
        ?.takeIf { it.length in 8..15 }
}

private fun extractPseudoPhoneFromLidDealerJid(rawValue: String?): String? {
    val normalizedJid = rawValue?.trim()
    if (normalizedJid.isNullOrBlank()) return null
    return Regex("""^(\d+)@lid$""", RegexOption.IGNORE_CASE)
        .find(normalizedJid)
        ?.groupValues
        ?.getOrNull(1)
        ?.takeIf { it.isNotBlank() }
}

private fun extractPhoneFromDealerJid(rawValue: String?): String? {
    val normalizedJid = rawValue?.trim()
    if (normalizedJid.isNullOrBlank()) return null
    val matchedDigits = Regex("""^(\d+)@(?:s\.whatsapp\.net|whatsapp\.net)$""", RegexOption.IGNORE_CASE)
        .find(normalizedJid)
        ?.groupValues
        ?.getOrNull(1)
    return matchedDigits?.takeIf { it.isNotBlank() }
}

fun resolveContactableDealerPhone(rawPhone: String?, rawDealerJid: String?): String? {
    val normalizedPhone = normalizeDealerPhoneDigits(rawPhone)
    val pseudoPhoneCandidate = extractPseudoPhoneFromLidDealerJid(rawDealerJid)

    // A phone equal to the LID pseudo number is not contactable; fall back to the JID phone.
    return when {
        // E.g. phone "123456789" with JID "123456789@lid" fails this test and falls back, giving
        // null because that JID is not whatsapp.net.
        !normalizedPhone.isNullOrBlank() && normalizedPhone != pseudoPhoneCandidate -> normalizedPhone
        else -> extractPhoneFromDealerJid(rawDealerJid)
    }
}
