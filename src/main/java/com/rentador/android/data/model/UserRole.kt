/*
 * Lists three account roles, each with a label and icon name, read by Gson from lowercase strings.
 */
package com.rentador.android.data.model

import com.google.gson.annotations.SerializedName

enum class UserRole(val displayName: String, val icon: String) {
    @SerializedName("admin") ADMIN("Administrator", "crown"),
    @SerializedName("moderator") MODERATOR("Moderator", "shield"),
    @SerializedName("dealer") DEALER("Dealer", "store")
}
