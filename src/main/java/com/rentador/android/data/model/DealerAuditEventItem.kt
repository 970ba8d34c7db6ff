/*
 * One dealer audit entry; notes, performedAt and performedByUserId may be null, the rest are
 * required.
 */
package com.rentador.android.data.model

data class DealerAuditEventItem(
    val id: String,
    val dealerId: String,
    val action: String,
    val reason: String,
    val notes: String?,
    val performedAt: String?,
    val performedByUserId: String?
)
