/*
 * Holds one billing transaction as an immutable value, with optional fields for plan details, card
 * details, chain transfer details and lifecycle timestamps.
 */
package com.rentador.android.data.model

/**
 * Only id, userId, provider and status must be given. Every other field defaults to null, so
 * readers must handle null for each one. Timestamps stay raw strings with no parsing or ordering
 * check. Because this is a data class, equality compares every field, and copy() can change one
 * field while keeping the rest.
 */
data class BillingTransaction(
    val id: String,
    val userId: String,
    val provider: String,
    val status: String,
    val planCode: String? = null,
    val planName: String? = null,
    val planDurationDays: Int? = null,
    val amount: Double? = null,
    val currency: String? = null,
    val asset: String? = null,
    val network: String? = null,
    val contract: String? = null,
    val toAddress: String? = null,
    val memo: String? = null,
    val providerPaymentId: String? = null,
    val providerCustomerId: String? = null,
    val providerInvoiceId: String? = null,
    val stripePaymentMethodId: String? = null,
    val stripeCardBrand: String? = null,
    val stripeCardLast4: String? = null,
    val stripeCardExpMonth: Int? = null,
    val stripeCardExpYear: Int? = null,
    val txHash: String? = null,
    val logIndex: Int? = null,
    val confirmations: Int? = null,
    val checkoutUrl: String? = null,
    val createdAt: String? = null,
    val updatedAt: String? = null,
    val expiresAt: String? = null,
    val paidAt: String? = null,
    val failedAt: String? = null,
    val canceledAt: String? = null,
    val refundedAt: String? = null
)
