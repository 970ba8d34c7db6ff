/*
 * Holds nullable strings for the parser mode, provider and model and for the queue backend.
 */
package com.rentador.android.data.model

data class ProcessingRuntime(
    val parserMode: String? = null,
    val parserProvider: String? = null,
    val parserModel: String? = null,
    val queueBackend: String? = null,
)
