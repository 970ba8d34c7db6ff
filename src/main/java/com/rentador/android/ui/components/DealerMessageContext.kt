/*
 * Builds a prefilled dealer message and a digits-only phone number from a listing's fields. Both
 * values are worked out again on every read from the constructor values, so nothing is cached.
 */
package com.rentador.android.ui.components

data class DealerMessageContext(
    val type: DealerMessageType,
    val messageId: String,
    val dealerName: String,
    val groupName: String,
    val reference: String?,
    val dialColor: String? = null,
    val priceText: String? = null,
    val originalText: String,
    val dealerPhone: String?,
) {
    val defaultMessage: String
        get() {
            // Reference and dial colour are trimmed, blanks are dropped, and the rest are joined
            // by a space. For example, " 5711 " and "Blue" give "5711 Blue", and if both are
            // missing the result is an empty string.
            val watchText = listOfNotNull(reference?.trim()?.takeIf { it.isNotBlank() }, dialColor?.trim()?.takeIf { it.isNotBlank() }).joinToString(" ")
            // A price counts only if it contains a digit and is not "--", so "TBD" or "--" fall
            // back to the wording without a price.
            val price = priceText?.trim()?.takeIf { it.isNotBlank() && it != "--" && it.any { ch -> ch.isDigit() } }

            return when (type) {
                DealerMessageType.SALE_OFFER -> when {
                    watchText.isNotBlank() && price != null ->
                        "Hi, is $watchText still available for $price?"
                    watchText.isNotBlank() ->
                        "Hi, is $watchText still available?"
                    price != null ->
                        "Hi, is this watch still available for $price?"
                    else ->
                        "Hi, is this watch still available?"
                }
                // Search requests never use the price.
                DealerMessageType.SEARCH_REQUEST -> when {
                    watchText.isNotBlank() ->
                        "Hi, I have $watchText available."
                    else ->
                        "Hi, I have something available."
                }
            }
        }

    // Digits only; null unless the number has 8 to 15 digits.
    val normalizedPhone: String?
        get() {
            val raw = dealerPhone?.trim().orEmpty()
            if (raw.isBlank()) return null
            // For example, "+41 79 123 45 67" becomes "41791234567", which has 11 digits and is
            // kept.
            val digits = raw.replace(Regex("\\D+"), "")
            return digits.takeIf { it.length in 8..15 }
        }
}
