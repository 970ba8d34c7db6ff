/*
 * Two user-status choices, each holding the string resource for its label.
 */
package com.rentador.android.ui.screens.admin

import androidx.annotation.StringRes
import com.rentador.android.R

internal enum class AdminUsersStatusTab(@param:StringRes val labelRes: Int) {
    ACTIVE(R.string.admin_users_active),
    INACTIVE(R.string.admin_users_inactive),
}
