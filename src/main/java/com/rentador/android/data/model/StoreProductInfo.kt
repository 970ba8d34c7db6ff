/*
 * Describes one store product; basePlanId is optional, planCode is not.
 */
package com.rentador.android.data.model

data class StoreProductInfo(
  val productId: String,
  val basePlanId: String?,
  val planCode: String,
  val name: String,
)
