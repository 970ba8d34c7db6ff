/*
 * Records who referred a dealer, by user id, code and display name, and how the referral was
 * attributed.
 */
package com.rentador.android.data.model

data class DealerReferredByView(
  val referrerUserId: String,
  val referrerCode: String,
  val referrerDisplayName: String,
  val attributionMethod: String,
  val capturedAt: String? = null,
)
