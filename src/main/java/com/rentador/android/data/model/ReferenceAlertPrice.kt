/*
 * Gives one currency's price range, with min and max held as Doubles.
 */
package com.rentador.android.data.model

data class ReferenceAlertPrice(val currency: String, val min: Double, val max: Double)
