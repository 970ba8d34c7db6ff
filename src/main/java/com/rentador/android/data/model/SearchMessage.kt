/*
 * Maps one search result from JSON through Gson's SerializedName keys, then derives read-only
 * values on every access: display text that prefers a non-blank request text over the original, a
 * dealer phone resolved from the raw number and dealer JID, and a verification flag that is never
 * null.
 */
package com.rentador.android.data.model

import com.google.gson.annotations.SerializedName

/**
 * Individual message model for comprehensive messages search
 */
data class SearchMessage(
    @SerializedName("_id")
    val id: String,
    
    @SerializedName("original_message_id")
    val originalMessageId: String,
    
    @SerializedName("original_text")
    val originalText: String,

    @SerializedName("request_text")
    val requestText: String? = null,
    
    @SerializedName("group_name")
    val groupName: String,
    
    @SerializedName("dealer_jid")
    val dealerJid: String,
    
    @SerializedName("dealer_name")
    val dealerName: String,

    @SerializedName("dealer_verified")
    val dealerVerified: Boolean? = null,
    
    @SerializedName("image_id")
    val imageId: String?,
    
    @SerializedName("image_url")
    val imageUrl: String?,
    
    @SerializedName("phone_number")
    val phoneNumber: String?,

    @SerializedName("request_origin")
    val requestOrigin: String? = null,
    
    @SerializedName("created_at")
    val createdAt: String,
    
    @SerializedName("updated_at")
    val updatedAt: String
) {
    /** Full matched message text for display (request_text when present, else original_text). */
    val displayText: String
        get() = requestText?.takeIf { it.isNotBlank() } ?: originalText

    /**
     * Recomputed on each read by passing the raw phone number and the dealer JID to
     * resolveContactableDealerPhone, so the result may be null.
     */
    val resolvedDealerPhone: String?
        get() = resolveContactableDealerPhone(phoneNumber, dealerJid)

    /**
     * A missing field (null) and false both give false; only an explicit true gives true.
     */
    val isDealerVerified: Boolean
        get() = dealerVerified == true
}
