/*
 * Holds one immutable snapshot of a moderator screen: the section shown, the busy and failed
 * flags, the search and dealer-status filters, a total count, and one list per kind of item. The
 * defaults describe an empty STATS view before anything loads.
 */
package com.rentador.android.ui.viewmodels

import com.rentador.android.data.model.AccountDeletionItem
import com.rentador.android.data.model.AdminDealerAccessLeadItem
import com.rentador.android.data.model.DealerReportItem
import com.rentador.android.data.model.DealerReportingContext
import com.rentador.android.data.model.ModerationStats
import com.rentador.android.data.model.ModeratorDealer
import com.rentador.android.data.model.ModeratorSection
import com.rentador.android.data.model.SaleOfferMismatchItem

/**
 * Lists default to empty rather than null, so sizing them never needs a null check, while stats
 * and reporting stay null until set.
 */
data class ModeratorWorkspaceState(
    val section: ModeratorSection = ModeratorSection.STATS,
    val busy: Boolean = false,
    val failed: Boolean = false,
    val search: String = "",
    val dealerStatus: String = "all",
    val total: Int = 0,
    val stats: ModerationStats? = null,
    val dealers: List<ModeratorDealer> = emptyList(),
    val leads: List<AdminDealerAccessLeadItem> = emptyList(),
    val mismatches: List<SaleOfferMismatchItem> = emptyList(),
    val reports: List<DealerReportItem> = emptyList(),
    val deletions: List<AccountDeletionItem> = emptyList(),
    val referralId: String? = null,
    val dealerKey: String? = null,
    val reporting: DealerReportingContext? = null,
) {
    // Number of items loaded for the current section.
    val loaded: Int
        get() = when (section) {
            // STATS holds one stats object, not a list, so it counts zero.
            ModeratorSection.STATS -> 0
            // DEALERS and REFERRALS read the same dealers list, so twelve loaded dealers give
            // twelve in either section.
            ModeratorSection.DEALERS, ModeratorSection.REFERRALS -> dealers.size
            ModeratorSection.LEADS -> leads.size
            ModeratorSection.MISMATCHES -> mismatches.size
            ModeratorSection.DEALER_REPORTS -> reports.size
            // There is no else branch, so a new ModeratorSection value stops this when from
            // compiling until it gets its own case.
            ModeratorSection.ACCOUNT_DELETIONS -> deletions.size
        }
}
