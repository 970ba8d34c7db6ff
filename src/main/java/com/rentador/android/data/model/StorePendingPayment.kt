/*
 * Names the provider and transaction of a payment still awaiting completion.
 */
package com.rentador.android.data.model

data class StorePendingPayment(
  val provider: String,
  val transactionId: String,
)
