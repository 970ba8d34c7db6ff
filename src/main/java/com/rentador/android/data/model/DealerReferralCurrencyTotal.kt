/*
 * Holds one currency's referral amounts: gross and payout figures side by side, plus how many
 * items they cover.
 */
package com.rentador.android.data.model

import com.google.gson.annotations.SerializedName

data class DealerReferralCurrencyTotal(
  val currency: String,
  @SerializedName("gross_amount") val grossAmount: Double = 0.0,
  @SerializedName("payout_amount") val payoutAmount: Double = 0.0,
  @SerializedName("item_count") val itemCount: Int = 0,
)
