/*
 * Holds a dealer's profile parsed by Gson, mapping snake_case JSON keys onto Kotlin properties,
 * plus an optional nested referral summary.
 */
package com.rentador.android.data.model

import com.google.gson.annotations.SerializedName

/**
 * Every property defaults to null, so a key absent from the JSON stays null; referral has no
 * SerializedName and is matched by its own property name.
 */
data class DealerProfile(
    @SerializedName("dealer_name") val dealerName: String? = null,
    @SerializedName("company_name") val companyName: String? = null,
    @SerializedName("dealer_jid") val dealerJid: String? = null,
    @SerializedName("dealer_phone") val dealerPhone: String? = null,
    @SerializedName("whatsapp_link_status") val whatsappLinkStatus: String? = null,
    val referral: DealerProfileReferral? = null,
    @SerializedName("verification_status") val verificationStatus: String? = null,
    @SerializedName("rejection_reason") val rejectionReason: String? = null,
    @SerializedName("application_revision") val applicationRevision: String? = null,
)
