/*
 * Review body: action, revision and reason are all required.
 */
package com.rentador.android.data.model

data class ModeratorReviewRequest(
    val action: String,
    val applicationRevision: String,
    val reason: String,
)
