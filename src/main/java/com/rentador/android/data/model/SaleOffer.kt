/*
 * Holds one extracted sale offer as Gson maps it from the JSON keys named in the annotations, and
 * derives display-ready values through computed getters. The raw fields keep what was received.
 * The getters turn blank strings and placeholder tokens into null, fall back from one source to
 * another, and format the year and brand lines. The getters keep no state of their own and
 * recompute on every access.
 */
package com.rentador.android.data.model

import com.google.gson.annotations.SerializedName

/**
 * A dealer watch-sale offer extracted from a group message.
 *
 * Optional fields are nullable because they may not have been extracted.
 */
data class SaleOffer(
    @SerializedName("_id") val id: String,
    @SerializedName("original_message_id") val originalMessageId: String,

    // ── Original message audit ────────────────────────────────────────────────
    @SerializedName("original_text") val originalText: String,
    @SerializedName("source_excerpt") val sourceExcerpt: String?,

    // ── Source ────────────────────────────────────────────────────────────────
    @SerializedName("group_name") val groupName: String,
    @SerializedName("dealer_jid") val dealerJid: String,
    @SerializedName("dealer_name") val dealerName: String,

    // ── Contact ───────────────────────────────────────────────────────────────
    @SerializedName("dealer_verified") val dealerVerified: Boolean? = null,
    @SerializedName("dealer_phone") private val dealerPhone: String?,
    @SerializedName("phone_number") private val legacyPhoneNumber: String?,

    // ── Watch details ─────────────────────────────────────────────────────────
    val brand: String?,
    val collection: String?,
    val reference: String?,
    @SerializedName("dial_color") val dialColorRaw: String?,
    val condition: String?,
    val month: Int?,
    @SerializedName("year") val yearRaw: Any?,
    val price: Long?,
    val currency: String?,

    // ── AI metadata ───────────────────────────────────────────────────────────
    @SerializedName("processing_time") val processingTime: Int?,
    @SerializedName("ai_model") val aiModel: String?,
    @SerializedName("ai_provider") val aiProvider: String?,

    // ── Catalog bridge ────────────────────────────────────────────────────────
    @SerializedName("catalog_match_ref") val catalogMatchRef: String? = null,
    @SerializedName("catalog_match_confidence") val catalogMatchConfidence: String? = null,
    @SerializedName("catalog_match_image") val catalogMatchImage: String? = null,
    @SerializedName("catalog_match_image_thumb") val catalogMatchImageThumb: String? = null,
    @SerializedName("catalog_match_image_full") val catalogMatchImageFull: String? = null,
    @SerializedName("catalog_match_collection") val catalogMatchCollection: String? = null,
    @SerializedName("catalog_match_score") val catalogMatchScore: Double? = null,
    @SerializedName("reference_base") val referenceBase: String? = null,
    @SerializedName("reference_variant") val referenceVariant: String? = null,

    // ── Timestamps ────────────────────────────────────────────────────────────
    @SerializedName("created_at") val createdAt: String,
    @SerializedName("updated_at") val updatedAt: String,
) {
    val dialColor: String?
        get() {
            // Trimming before the checks means whitespace-only input is treated as missing, and
            // the value returned has no surrounding spaces.
            val normalized = dialColorRaw?.trim()
            if (normalized.isNullOrBlank()) return null
            // The placeholder match ignores case, so " N/A " becomes "n/a" and yields null. Any
            // other value keeps its original case, so "Blue" stays "Blue".
            return when (normalized.lowercase()) {
                "unknown", "-", "--", "na", "n/a" -> null
                else -> normalized
            }
        }

    // yearRaw is typed Any? so that both a JSON number and a JSON string parse. A number is
    // truncated to an integer, so 2019.0 becomes "2019". A blank string or any other type gives
    // null.
    val year: String?
        get() = when (val raw = yearRaw) {
            is Number -> raw.toInt().toString()
            is String -> raw.takeIf { it.isNotBlank() }
            else -> null
        }

    val displayYear: String?
        get() {
            val repairYear = year
            return when {
                // With month 3 and year "2019" this gives "3/2019". A month without a year gives
                // null, because the year is required.
                repairYear != null && month != null -> "$month/$repairYear"
                repairYear != null -> repairYear
                else -> null
            }
        }

    // A null, zero or negative price counts as no price.
    val hasPrice: Boolean get() = (price ?: 0L) > 0L

    val normalizedCurrency: String?
        get() = currency?.takeIf { it.isNotBlank() }

    // Falls back to the full original text when the excerpt is null or blank.
    val excerpt: String get() = sourceExcerpt?.takeIf { it.isNotBlank() } ?: originalText

    // Joins the non-blank parts with " · ". The catalog collection is skipped when it equals the
    // raw collection exactly, so "Rolex", "Submariner", "Submariner" gives "Rolex · Submariner".
    // If every part is blank the result is null rather than an empty string.
    val brandLine: String?
        get() = listOfNotNull(
            brand?.takeIf { it.isNotBlank() },
            collection?.takeIf { it.isNotBlank() },
            catalogMatchCollection?.takeIf { it.isNotBlank() && it != collection }
        ).ifEmpty { null }?.joinToString(" · ")

    val displayImageUrl: String?
        get() = catalogMatchImage?.takeIf { it.isNotBlank() }

    // Falls back to the main catalog image, which may itself be null.
    val displayImageThumbUrl: String?
        get() = catalogMatchImageThumb?.takeIf { it.isNotBlank() } ?: displayImageUrl

    val displayImageFullUrl: String?
        get() = catalogMatchImageFull?.takeIf { it.isNotBlank() } ?: displayImageUrl

    // The dealer phone takes priority over the legacy phone number. A blank value counts as
    // absent, and the chosen value is passed on together with the dealer JID.
    val resolvedDealerPhone: String?
        get() = resolveContactableDealerPhone(
            dealerPhone?.takeIf { it.isNotBlank() }
                ?: legacyPhoneNumber?.takeIf { it.isNotBlank() },
            dealerJid
        )

    // A null dealerVerified is reported as false.
    val isDealerVerified: Boolean
        get() = dealerVerified == true
}
