/*
 * Holds the store billing settings and derives from them, only by exact string checks on provider
 * names, whether checkout, website resumption and auto-renewal apply.
 */
package com.rentador.android.data.model

data class StoreBillingConfig(
  val enabled: Boolean,
  val managedBy: String?,
  val products: List<StoreProductInfo>,
  val subscription: BillingSubscription? = null,
  val currentPlan: StoreBillingPlan? = null,
  val paymentPending: Boolean = false,
  val pendingPayment: StorePendingPayment? = null,
) {
  // 有订阅、未由其他渠道管理且没有待处理支付时才提供收银。
  val offersCheckout: Boolean get() =
    subscription != null && managedBy.isNullOrBlank() && !paymentPending

  /**
   * True only for these two exact values; a null, blank or other managedBy gives false, and
   * offersCheckout instead needs it blank.
   */
  val managesWebsite: Boolean get() = managedBy == "stripe" || managedBy == "usdt_trc20"
  // 待处理支付来自网站渠道时，需回到网站继续支付。
  val resumesWebsite: Boolean get() =
    paymentPending && pendingPayment?.provider in listOf("stripe", "usdt_trc20")
  // 这些供应商的订阅会自动续费。
  val hasAutoRenewal: Boolean get() =
    subscription?.provider in listOf("stripe", "apple_app_store", "google_play")
}
