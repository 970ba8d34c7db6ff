/*
 * Pairs one referrer with a page of dealers they referred, plus paging counters.
 */
package com.rentador.android.data.model

data class AdminReferralReferrerDetail(
    val referrer: DealerRegistrationItem,
    val referredDealers: List<DealerRegistrationItem> = emptyList(),
    val total: Int = 0,
    val limit: Int = 0,
    val offset: Int = 0,
)
