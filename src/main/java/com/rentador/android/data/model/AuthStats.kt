/*
 * Holds user totals, per-role counts and recent logins in one immutable value.
 */
package com.rentador.android.data.model

data class AuthStats(
    val totalUsers: Int,
    val activeUsers: Int,
    val usersByRole: Map<String, Int>,
    val recentLogins: List<RecentLogin>
)
