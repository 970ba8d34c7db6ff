/*
 * Switches one reference alert on or off, carrying the version the caller expects.
 */
package com.rentador.android.data.model

data class ReferenceAlertMutation(
  val direction: String, val reference: String, val active: Boolean, val expectedVersion: Long, val sourceOfferId: String? = null
)
