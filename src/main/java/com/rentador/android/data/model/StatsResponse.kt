/*
 * Holds dashboard counters and nested queue, rate-limit, runtime and breakdown data parsed by
 * Gson; every field defaults to null, so a missing JSON key leaves it null, and getters combine
 * fields.
 */
package com.rentador.android.data.model

import com.google.gson.annotations.SerializedName

data class StatsResponse(
    @SerializedName("totalSearchMessages") val totalSearchMessages: Int? = null,
    @SerializedName("totalSaleOffers") val totalSaleOffers: Int? = null,
    @SerializedName("totalOriginalMessages") val totalOriginalMessages: Int? = null,
    @SerializedName("totalImages") val totalImages: Int? = null,
    @SerializedName("totalGroups") val totalGroups: Int? = null,

    @SerializedName("todaySearchMessages") val todaySearchMessages: Int? = null,
    @SerializedName("todaySaleOffers") val todaySaleOffers: Int? = null,
    @SerializedName("todayOriginalMessages") val todayOriginalMessages: Int? = null,
    @SerializedName("activeDealers24h") val activeDealers24h: Int? = null,
    @SerializedName("todayProcessed") val todayProcessed: Int? = null,
    
    @SerializedName("queue") val queue: QueueInfo? = null,
    @SerializedName("rateLimits") val rateLimits: RateLimits? = null,
    @SerializedName("processingRuntime") val processingRuntime: ProcessingRuntime? = null,
    
    @SerializedName("aiModelStats") val aiModelStats: List<AIModelStats>? = null,
    @SerializedName("currencyStats") val currencyStats: List<CurrencyStats>? = null,
    @SerializedName("conditionStats") val conditionStats: List<ConditionStats>? = null
) {
    // Derived values, falling back between queue and top-level fields
    val totalMessages: Int? get() = totalOriginalMessages
    
    /**
     * Uses queue.total and falls back to queue.size only when total is null; total=null, size=7
     * gives 7, and no queue gives null.
     */
    val queueSize: Int? get() = queue?.total ?: queue?.size
    
    /**
     * Has no top-level fallback, so it is null whenever queue is absent.
     */
    val processingCount: Int? get() = queue?.processing
    
    /**
     * Only null falls through: completed=0 wins over todayProcessed=12, while a missing queue
     * gives 12.
     */
    val processedToday: Int? get() = queue?.completed ?: todayProcessed
}
