/*
 * Carries one reported sale offer: its offer fields, dealer and group details, source text,
 * timestamps, report count and reporters. The year getter turns the loosely typed yearRaw into
 * text, so callers never need to check its type.
 */
package com.rentador.android.data.model

data class SaleOfferMismatchItem(
    val id: String,
    val saleOfferId: String,
    val saleOfferIdStr: String?,
    val originalMessageId: String?,
    val reference: String?,
    val dialColor: String?,
    val condition: String?,
    val yearRaw: Any?,        // can be a Number, a String, or null
    val month: Int?,
    val price: Long?,
    val currency: String?,
    val brand: String?,
    val collection: String?,
    val dealerJid: String?,
    val dealerName: String?,
    val dealerPhone: String?,
    val groupName: String?,
    val sourceExcerpt: String?,
    val originalText: String?,
    val offerCreatedAt: String?,
    val offerUpdatedAt: String?,
    val reportCount: Int,
    val firstReportedAt: String?,
    val lastReportedAt: String?,
    val reporters: List<SaleOfferMismatchReporter> = emptyList()
) {
    // Year as text; blank strings and other types yield null.
    val year: String?
        get() = when {
            yearRaw == null -> null
            // toInt() drops any fraction, so 2019, 2019L and 2019.0 all become "2019", and 2019.7
            // also becomes "2019".
            yearRaw is Number -> yearRaw.toInt().toString()
            yearRaw is String -> yearRaw.takeIf { it.isNotBlank() }
            else -> null
        }
}
