/*
 * Holds seven optional integer counts, and any count that is not supplied defaults to null.
 */
package com.rentador.android.data.model

data class QueueInfo(
    val size: Int? = null,
    val processed: Int? = null,
    val failed: Int? = null,
    val pending: Int? = null,
    val processing: Int? = null,
    val completed: Int? = null,
    val total: Int? = null
)
