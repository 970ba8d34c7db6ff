/*
 * Carries a filter and a from/to range, all as plain strings.
 */
package com.rentador.android.data.model

import java.io.Serializable

/**
 * snapshotId and asOf default to null; Serializable lets instances pass through Java
 * serialization.
 */
data class DealerReportingContext(
    val filter: String,
    val from: String,
    val to: String,
    val snapshotId: String? = null,
    val asOf: String? = null
) : Serializable
