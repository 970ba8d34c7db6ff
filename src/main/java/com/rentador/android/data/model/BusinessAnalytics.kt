package com.rentador.android.data.model

// Requires an admin holding both the all-stats and billing-view permissions.
fun User?.canViewBusinessAnalytics(): Boolean =
    this?.role == UserRole.ADMIN &&
        Permission.STATS_VIEW_ALL in this.permissions &&
        Permission.BILLING_VIEW in this.permissions
