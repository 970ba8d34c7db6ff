/*
 * Three tab choices for sale offers, in declared order.
 */
package com.rentador.android.ui.screens.offers

enum class SellTab {
    ALL_ON_SELL,
    NEW,
    USED
}
