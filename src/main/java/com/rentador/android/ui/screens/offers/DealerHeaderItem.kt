/*
 * Lazy-list item that renders the dealer header card from an already resolved name and phone, plus
 * an optional country name.
 */
package com.rentador.android.ui.screens.offers

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import com.rentador.android.util.PhoneCountryInfo

internal class DealerHeaderItem(
    private val resolvedDealerName: String,
    private val resolvedPhone: String,
    private val countryInfo: PhoneCountryInfo?,
) {
    @Composable
    operator fun LazyItemScope.invoke() {
        DealerHeaderCard(
            dealerName = resolvedDealerName,
            dealerPhone = resolvedPhone,
            countryName = countryInfo?.countryName,
        )
    }
}
