/*
 * One suggested offer: display text, optional image, model reference and score.
 */
package com.rentador.android.ui.viewmodels

data class OfferReferenceSuggestion(
    val key: String,
    val title: String,
    val subtitle: String?,
    val imageUrl: String?,
    val modelReference: String,
    val score: Int
)
