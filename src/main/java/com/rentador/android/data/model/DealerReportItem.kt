/*
 * Describes one dealer report: only id is required, every other text field defaults to an empty
 * string, and reportCount defaults to zero.
 */
package com.rentador.android.data.model

data class DealerReportItem(
    val id: String,
    val dealerKey: String = "",
    val dealerName: String = "",
    val dealerPhone: String = "",
    val dealerJid: String = "",
    val reportCount: Int = 0,
    val reason: String = "",
    val comment: String = "",
    val reference: String = "",
    val excerpt: String = "",
    val reporterName: String = "",
    val createdAt: String = ""
)
