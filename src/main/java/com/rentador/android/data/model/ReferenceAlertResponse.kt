/*
 * Wraps any result in a success flag, an optional payload of type T and an optional code string.
 */
package com.rentador.android.data.model

data class ReferenceAlertResponse<T>(val success: Boolean, val data: T? = null, val code: String? = null)
