/*
 * Lists the two tabs of a dealer profile: offers and requests.
 */
package com.rentador.android.ui.viewmodels

enum class DealerProfileTab {
    OFFERS,
    REQUESTS
}
