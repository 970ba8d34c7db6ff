/*
 * Bundles thirteen integer counts into one immutable data-class value.
 */
package com.rentador.android.data.model

/**
 * Every field defaults to zero, so building it with no arguments gives all zeros.
 */
data class BusinessAccounts(
    val total: Int = 0,
    val paid: Int = 0,
    val trial: Int = 0,
    val pastDue: Int = 0,
    val lapsed: Int = 0,
    val manual: Int = 0,
    val unverified: Int = 0,
    val inactive: Int = 0,
    val blocked: Int = 0,
    val everPaid: Int = 0,
    val nonRenewing: Int = 0,
    val expiring7d: Int = 0,
    val expiring30d: Int = 0
)
