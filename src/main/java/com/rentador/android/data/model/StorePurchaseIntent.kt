/*
 * Carries the account id of a store purchase intent.
 */
package com.rentador.android.data.model

data class StorePurchaseIntent(val accountId: String)
