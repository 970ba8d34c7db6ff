/*
 * Wraps the billing config with a success flag; data may be null.
 */
package com.rentador.android.data.model

data class StoreBillingConfigResponse(val success: Boolean, val data: StoreBillingConfig?)
