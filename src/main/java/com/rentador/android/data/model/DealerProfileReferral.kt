/*
 * Holds a dealer's referral program summary as parsed by Gson, where each SerializedName maps a
 * snake_case JSON key onto a camelCase property. Counts and revenue are single numbers, while
 * money is split by currency into lists of DealerReferralCurrencyTotal.
 */
package com.rentador.android.data.model

import com.google.gson.annotations.SerializedName

/**
 * The three total lists separate amounts by payout state: eligible but unpaid, pending, and
 * settled. Each entry carries its own currency, so amounts in different currencies are never
 * summed together.
 */
data class DealerProfileReferral(
  val eligible: Boolean = false,
  val code: String,
  @SerializedName("share_path") val sharePath: String,
  @SerializedName("activated_at") val activatedAt: String? = null,
  @SerializedName("referred_registrations") val referredRegistrations: Int = 0,
  @SerializedName("approved_referred_dealers") val approvedReferredDealers: Int = 0,
  @SerializedName("paid_referred_dealers") val paidReferredDealers: Int = 0,
  @SerializedName("active_paid_referrals") val activePaidReferrals: Int = 0,
  @SerializedName("gross_attributed_revenue") val grossAttributedRevenue: Double = 0.0,
  @SerializedName("current_tier_percent") val currentTierPercent: Int = 0,
  @SerializedName("eligible_unpaid_totals") val eligibleUnpaidTotals: List<DealerReferralCurrencyTotal> = emptyList(),
  @SerializedName("pending_totals") val pendingTotals: List<DealerReferralCurrencyTotal> = emptyList(),
  @SerializedName("settled_totals") val settledTotals: List<DealerReferralCurrencyTotal> = emptyList(),
)
