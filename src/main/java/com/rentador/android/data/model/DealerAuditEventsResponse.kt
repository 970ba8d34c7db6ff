/*
 * Page of audit events, with total, limit and offset given beside the list.
 */
package com.rentador.android.data.model

data class DealerAuditEventsResponse(
    val success: Boolean,
    val data: List<DealerAuditEventItem>,
    val total: Int,
    val limit: Int,
    val offset: Int
)
