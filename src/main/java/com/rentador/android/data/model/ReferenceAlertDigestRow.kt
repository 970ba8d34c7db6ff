/*
 * Describes one digest row of alert counts and per-currency price ranges for a reference, and
 * builds its web feed link.
 */
package com.rentador.android.data.model

import java.net.URLEncoder

data class ReferenceAlertDigestRow(
  val direction: String, val reference: String, val announcements: Int = 0, val dealers: Int = 0,
  val prices: List<ReferenceAlertPrice> = emptyList()
) {
  /**
   * Direction "requests" links to search.html and any other value to offers.html; the reference is
   * form-encoded, so "A B" becomes "A+B".
   */
  fun feedLink(): String = "/web/${if (direction == "requests") "search" else "offers"}.html?reference=${URLEncoder.encode(reference, "UTF-8")}"
}
