/*
 * Both composables emit no UI and ignore their parameters.
 */
package com.rentador.android.billing

import androidx.compose.runtime.Composable

@Composable
fun StoreSubscriptionPurchase(productId: Int = 0) = Unit

@Composable
fun StoreBillingLifecycle(onRefresh: () -> Unit) = Unit
