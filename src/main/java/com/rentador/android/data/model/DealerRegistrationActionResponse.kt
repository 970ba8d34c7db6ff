/*
 * Wraps a registration action's result: a success flag, an optional message and an optional
 * registration item.
 */
package com.rentador.android.data.model

data class DealerRegistrationActionResponse(
  val success: Boolean,
  val message: String?,
  val data: DealerRegistrationItem?
)
