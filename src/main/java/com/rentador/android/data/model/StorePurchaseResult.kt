/*
 * Reports a purchase's transaction id and whether it was applied.
 */
package com.rentador.android.data.model

data class StorePurchaseResult(
  val transactionId: String, val applied: Boolean,
)
