package com.rentador.android.data.model

// ===== Log Models =====

data class LogEntry(
    val timestamp: String,
    val level: String,
    val message: String,
    val error: String?,
    val meta: String?
)
