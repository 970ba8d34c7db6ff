/*
 * Lists the screens a notification tap can route the user to.
 */
package com.rentador.android.data.model

enum class NotificationDestination {
    OFFERS,
    REQUESTS,
    PROFILE,
    DEALERS,
    LEADS,
    BILLING
}
