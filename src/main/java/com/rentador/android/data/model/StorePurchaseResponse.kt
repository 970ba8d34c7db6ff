/*
 * Wraps a purchase result with a success flag; data may be null.
 */
package com.rentador.android.data.model

data class StorePurchaseResponse(val success: Boolean, val data: StorePurchaseResult?)
