/*
 * Groups a cohort size with three retention buckets, d1, d3 and d7; each defaults to a zeroed
 * bucket, so absent values read as zero.
 */
package com.rentador.android.data.model

data class AdminAnalyticsRetentionData(
    val cohortSize: Int = 0,
    val d1: AdminAnalyticsRetentionBucket = AdminAnalyticsRetentionBucket(),
    val d3: AdminAnalyticsRetentionBucket = AdminAnalyticsRetentionBucket(),
    val d7: AdminAnalyticsRetentionBucket = AdminAnalyticsRetentionBucket(),
)
