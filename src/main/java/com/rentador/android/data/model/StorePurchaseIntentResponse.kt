/*
 * Wraps a purchase intent with a success flag; data may be null.
 */
package com.rentador.android.data.model

data class StorePurchaseIntentResponse(val success: Boolean, val data: StorePurchaseIntent?)
