package com.rentador.android.ui.components

/**
 * Data for a single row of the Working Feed.
 */
data class WorkingFeedRowData(
    val id: String,
    val reference: String,
    val model: String? = null,
    val condition: String? = null,
    val dateLabel: String? = null,
    val excerpt: String = "",
    val dealerName: String = "",
    val dealerVerified: Boolean = false,
    val region: String? = null,
    val age: String = "",
    val imageUrl: String? = null,
    val price: String? = null,
    val currency: String? = null,
    val manualOrigin: Boolean = false,
    val reportKind: String = "offer",
)
