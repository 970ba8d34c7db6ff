package com.rentador.android.data.model

/**
 * USDT billing method: availability, network and contract
 */
data class BillingUsdtMethod(
    val enabled: Boolean = false,
    val network: String? = null,
    val contract: String? = null
)
