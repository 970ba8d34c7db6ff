/*
 * Country filter settings for alerts; by default mode is "all", there are no countries, unknown is
 * included, version is 0 and alerts are off.
 */
package com.rentador.android.data.model

data class ReferenceAlertPreferences(
  val countryMode: String = "all",
  val countries: List<String> = emptyList(),
  val includeUnknown: Boolean = true,
  val version: Long = 0L,
  val enabled: Boolean = false
)
