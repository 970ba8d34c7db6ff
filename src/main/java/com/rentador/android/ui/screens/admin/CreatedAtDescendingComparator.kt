/*
 * Sorts referral payout statements newest first by createdAt.
 */
package com.rentador.android.ui.screens.admin

import com.rentador.android.data.model.AdminReferralPayoutStatement

import java.util.Comparator

import kotlin.comparisons.compareValues

class CreatedAtDescendingComparator<T> : Comparator<AdminReferralPayoutStatement> {
    /**
     * The arguments to compareValues are swapped, so a later createdAt sorts before an earlier
     * one.
     */
    override fun compare(
        a: AdminReferralPayoutStatement,
        b: AdminReferralPayoutStatement,
    ): Int = compareValues(b.createdAt, a.createdAt)
}
