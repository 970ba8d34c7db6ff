/*
 * Mismatch request whose only field, source, is set to "android" when the request is built without
 * arguments.
 */
package com.rentador.android.data.network

data class MarkSaleOfferMismatchRequest(
    val source: String = "android",
)
