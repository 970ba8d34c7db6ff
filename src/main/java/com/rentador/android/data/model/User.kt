/*
 * Describes one account read from JSON, with its role, permissions and status flags.
 */
package com.rentador.android.data.model

import com.google.gson.annotations.SerializedName

data class User(
    @SerializedName("id", alternate = ["_id"]) val id: String,
    val username: String,
    val displayName: String? = null,
    val email: String,
    val dealerProfile: DealerProfile? = null,
    val role: UserRole,
    val permissions: List<Permission>,
    val isActive: Boolean = true,
    @SerializedName("forcePasswordChange", alternate = ["force_password_change"]) val forcePasswordChange: Boolean = false,
    val createdAt: String? = null,
    val lastLogin: String? = null,
    val canUseProduct: Boolean = false,
    val isRestricted: Boolean = false
)
