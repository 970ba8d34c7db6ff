/*
 * User extensions that turn role and permissions into analytics access, moderator sections and a
 * cache key. A null user gets false, no sections or a null key.
 */
package com.rentador.android.data.model

/**
 * Both are needed: the role must be MODERATOR and the permission must be in the list. The safe
 * call makes a null user fail the role check.
 */
fun User?.canModerate(permission: Permission): Boolean {
    return this?.role == UserRole.MODERATOR && this.permissions.contains(permission)
}

fun User?.canViewUsageAnalytics(): Boolean = canModerate(Permission.ANALYTICS_USAGE_VIEW)

fun User?.canViewAnalytics(): Boolean = canViewBusinessAnalytics() || canViewUsageAnalytics()

/**
 * Sections keep their enum order.
 */
fun User?.moderatorSections(staffToolsEnabled: Boolean): List<ModeratorSection> {
    if (!staffToolsEnabled) return emptyList()
    return ModeratorSection.entries.filter { canModerate(it.permission) }
}

/**
 * Business access wins over usage. Sorting the permissions by name keeps the key the same whatever
 * order they arrive in.
 */
fun User?.analyticsScopeKey(): String? = when {
    canViewBusinessAnalytics() -> "${this?.id}:business:${this?.permissions?.sortedBy { it.name }}"
    canViewUsageAnalytics() -> "${this?.id}:usage:${this?.permissions?.sortedBy { it.name }}"
    else -> null
}
