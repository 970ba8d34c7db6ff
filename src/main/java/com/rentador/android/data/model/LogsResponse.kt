/*
 * One page of log entries plus total, level, limit and offset values.
 */
package com.rentador.android.data.model

data class LogsResponse(
    val success: Boolean,
    val logs: List<LogEntry>,
    val total: Int,
    val level: String,
    val limit: Int,
    val offset: Int
)
