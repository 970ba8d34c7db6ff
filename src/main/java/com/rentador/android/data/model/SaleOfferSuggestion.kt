/*
 * Describes one sale offer suggestion returned to the app.
 */
package com.rentador.android.data.model

import com.google.gson.annotations.SerializedName

/**
 * Only reference is required; brand, collection, dial color, image variants and title default to
 * null when omitted.
 */
data class SaleOfferSuggestion(
    val reference: String,
    val brand: String? = null,
    val collection: String? = null,
    @SerializedName("dialColor")
    val dialColor: String? = null,
    val image: String? = null,
    @SerializedName("imageThumb")
    val imageThumb: String? = null,
    @SerializedName("imageFull")
    val imageFull: String? = null,
    val title: String? = null
)
