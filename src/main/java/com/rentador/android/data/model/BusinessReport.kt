/*
 * Gathers a whole business report into one immutable value whose sections are nested types of
 * their own.
 */
package com.rentador.android.data.model

/**
 * Every field has a default, so it builds with no arguments; only lifetime and money may be null.
 */
data class BusinessReport(
    val version: Int = 1,
    val snapshotId: String = "",
    val asOf: String = "",
    val range: BusinessReportRange = BusinessReportRange(),
    val comparison: BusinessComparison = BusinessComparison(),
    val accounts: BusinessAccounts = BusinessAccounts(),
    val period: BusinessPeriod = BusinessPeriod(),
    val lifetime: BusinessLifetime? = null,
    val currencies: List<BusinessMoney> = emptyList(),
    val money: BusinessConsolidatedMoney? = null,
    val distribution: List<BusinessDistribution> = emptyList(),
    val cashSeries: List<BusinessCashDay> = emptyList(),
    val usage: BusinessUsage = BusinessUsage(),
    val coverage: List<String> = emptyList(),
    val quality: BusinessQuality = BusinessQuality(),
)
