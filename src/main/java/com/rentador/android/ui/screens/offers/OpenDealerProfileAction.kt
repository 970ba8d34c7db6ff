/*
 * A zero-argument click handler that binds one offer and passes it to the dealer-profile callback
 * when invoked.
 */
package com.rentador.android.ui.screens.offers

import com.rentador.android.data.model.SaleOffer

internal class OpenDealerProfileAction(
    private val onOpenDealerProfile: (SaleOffer) -> Unit,
    private val offer: SaleOffer,
) : Function0<Unit> {

    override fun invoke() {
        onOpenDealerProfile(this@OpenDealerProfileAction.offer)
    }
}
