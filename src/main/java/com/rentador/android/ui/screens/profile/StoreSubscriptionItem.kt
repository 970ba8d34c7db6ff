/*
 * Hosts StoreSubscriptionPurchase in a lazy list item and passes it the current refresh key.
 */
package com.rentador.android.ui.screens.profile

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import com.rentador.android.billing.StoreSubscriptionPurchase

internal class StoreSubscriptionItem(
    private val storeRefreshKey: MutableIntState,
) {
    @Composable
    operator fun invoke(
        scope: LazyItemScope,
    ) {
        // Reading intValue during composition subscribes this item, so changing the key elsewhere
        // recomposes it with the new number.
        StoreSubscriptionPurchase(this.storeRefreshKey.intValue)
    }
}
