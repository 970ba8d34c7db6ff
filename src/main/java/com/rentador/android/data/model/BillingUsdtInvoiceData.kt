/*
 * Holds one USDT invoice; only id is required, and every other field defaults to null when absent.
 */
package com.rentador.android.data.model

/**
 * Used both as a response's data and as a conflict's existingInvoice.
 */
data class BillingUsdtInvoiceData(
    val id: String,
    val amount: Double? = null,
    val currency: String? = null,
    val network: String? = null,
    val toAddress: String? = null,
    val qrPayload: String? = null,
    val qrImageDataUrl: String? = null,
    val status: String? = null,
    val expiresAt: String? = null,
    val planCode: String? = null,
    val planName: String? = null
)
