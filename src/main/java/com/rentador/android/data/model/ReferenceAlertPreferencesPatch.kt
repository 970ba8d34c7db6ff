/*
 * Has the same filter fields as the preferences, without enabled, plus an expected version.
 */
package com.rentador.android.data.model

data class ReferenceAlertPreferencesPatch(
  val countryMode: String,
  val countries: List<String>,
  val includeUnknown: Boolean,
  val expectedVersion: Long
)
