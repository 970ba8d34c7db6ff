/*
 * Versioned digest of ReferenceAlertDigestRow entries over an optional period; rows default to an
 * empty list when not given.
 */
package com.rentador.android.data.model

data class ReferenceAlertDigest(
    val version: Int,
    val kind: String? = null,
    val periodStart: String? = null,
    val periodEnd: String? = null,
    val rows: List<ReferenceAlertDigestRow> = emptyList(),
)
