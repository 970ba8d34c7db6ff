/*
 * Holds one search offer as deserialized from JSON, with field names mapped by Gson's
 * SerializedName. Computed getters turn the raw, often optional fields into display values. Each
 * getter picks the first non-blank candidate in a fixed order or maps placeholder values to null,
 * so callers read these getters rather than the raw fields.
 */
package com.rentador.android.data.model

import com.google.gson.annotations.SerializedName

data class SearchOffer(
    @SerializedName("_id") val id: String,
    @SerializedName("search_message_id") val searchMessageId: String? = null,
    @SerializedName("original_message_id") val originalMessageId: String,
    @SerializedName("original_text") val originalText: String,
    @SerializedName("request_text") val requestText: String? = null,
    @SerializedName("source_excerpt") val sourceExcerpt: String? = null,
    @SerializedName("group_name") val groupName: String,
    @SerializedName("dealer_jid") val dealerJid: String,
    @SerializedName("dealer_name") val dealerName: String,
    @SerializedName("dealer_verified") val dealerVerified: Boolean? = null,
    @SerializedName("dealer_phone") private val dealerPhone: String?,
    @SerializedName("phone_number") private val legacyPhoneNumber: String? = null,
    @SerializedName("request_origin") val requestOrigin: String? = null,
    @SerializedName("image_id") val imageId: String? = null,
    @SerializedName("image_url") val imageUrl: String? = null,
    val brand: String? = null,
    val collection: String? = null,
    val reference: String? = null,
    @SerializedName("reference_base") val referenceBase: String? = null,
    @SerializedName("reference_variant") val referenceVariant: String? = null,
    @SerializedName("dial_color") val dialColorRaw: String? = null,
    val condition: String? = null,
    val month: Int? = null,
    @SerializedName("year") val yearRaw: Any? = null,
    @SerializedName("request_comment") val requestComment: String? = null,
    @SerializedName("catalog_match_ref") val catalogMatchRef: String? = null,
    @SerializedName("catalog_match_confidence") val catalogMatchConfidence: String? = null,
    @SerializedName("catalog_match_image") val catalogMatchImage: String? = null,
    @SerializedName("catalog_match_image_thumb") val catalogMatchImageThumb: String? = null,
    @SerializedName("catalog_match_image_full") val catalogMatchImageFull: String? = null,
    @SerializedName("catalog_match_collection") val catalogMatchCollection: String? = null,
    @SerializedName("catalog_match_score") val catalogMatchScore: Double? = null,
    @SerializedName("created_at") val createdAt: String,
    @SerializedName("updated_at") val updatedAt: String
) {
    val dialColor: String? get() {
        // The trimmed value is what gets returned, so the original casing survives; only the
        // placeholder check is case-insensitive. For example, " N/A " gives null and " Blue "
        // gives "Blue".
        val value = dialColorRaw?.trim()
        if (value.isNullOrBlank()) return null
        val normalized = value.lowercase()
        return when (normalized) {
            "unknown", "-", "--", "na", "n/a" -> null
            else -> value
        }
    }
    // The raw year may arrive as a JSON number or a string. A number is cut to an integer, so
    // 2019.0 gives "2019". A blank string gives null, and any other type also gives null.
    val year: String? get() = when (val value = yearRaw) {
        is Number -> value.toInt().toString()
        is String -> value.takeIf { it.isNotBlank() }
        else -> null
    }
    // Prefers the source excerpt, then the request text, and finally falls back to the full
    // original text.
    val excerpt: String? get() = when {
        !sourceExcerpt.isNullOrBlank() -> sourceExcerpt
        !requestText.isNullOrBlank() -> requestText
        else -> originalText
    }
    // Joins the non-blank parts with " · ". The catalog collection is dropped when it equals the
    // raw collection, so brand "A", collection "B" and catalog collection "B" give "A · B". When
    // every part is blank the result is null, not an empty string.
    val brandLine: String? get() = listOfNotNull(
        brand.takeUnless { it.isNullOrBlank() },
        collection.takeUnless { it.isNullOrBlank() },
        catalogMatchCollection.takeUnless { it.isNullOrBlank() || it == collection }
    ).takeIf { it.isNotEmpty() }?.joinToString(" · ")
    // A catalog-match image wins over the image attached to the offer.
    val displayImageUrl: String? get() = when {
        !catalogMatchImage.isNullOrBlank() -> catalogMatchImage
        !imageUrl.isNullOrBlank() -> imageUrl
        else -> null
    }
    // The thumbnail and full-size getters each try their own size first, then the generic catalog
    // image, then the offer image.
    val displayImageThumbUrl: String? get() = when {
        !catalogMatchImageThumb.isNullOrBlank() -> catalogMatchImageThumb
        !catalogMatchImage.isNullOrBlank() -> catalogMatchImage
        !imageUrl.isNullOrBlank() -> imageUrl
        else -> null
    }
    val displayImageFullUrl: String? get() = when {
        !catalogMatchImageFull.isNullOrBlank() -> catalogMatchImageFull
        !catalogMatchImage.isNullOrBlank() -> catalogMatchImage
        !imageUrl.isNullOrBlank() -> imageUrl
        else -> null
    }
    // The dealer phone takes precedence over the legacy phone number, and blank values count as
    // missing. The chosen number is passed on together with the dealer JID.
    val resolvedDealerPhone: String? get() = resolveContactableDealerPhone(
        dealerPhone.takeUnless { it.isNullOrBlank() } ?: legacyPhoneNumber.takeUnless { it.isNullOrBlank() },
        dealerJid
    )
    // A missing verification flag counts as not verified.
    val isDealerVerified: Boolean get() = dealerVerified == true
}
