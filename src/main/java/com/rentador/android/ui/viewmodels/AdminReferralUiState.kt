/*
 * Immutable state for the admin referral screen, holding a separate loading flag per request,
 * program settings, a paged referrer list, payout statements, the selected referrer and statement
 * details with their own errors, and general messages. A copy() of it recomputes the two derived
 * fields.
 */
package com.rentador.android.ui.viewmodels

import com.rentador.android.data.model.AdminReferralPayoutStatement
import com.rentador.android.data.model.AdminReferralPayoutStatementDetail
import com.rentador.android.data.model.AdminReferralProgramSettings
import com.rentador.android.data.model.AdminReferralReferrerDetail
import com.rentador.android.data.model.DealerRegistrationItem

data class AdminReferralUiState(
    val isLoading: Boolean = false,
    val isSaving: Boolean = false,
    val statementCreateLoading: Boolean = false,
    val statementDetailLoading: Boolean = false,
    val statementActionLoading: Boolean = false,
    val settings: AdminReferralProgramSettings? = null,
    val referrers: List<DealerRegistrationItem> = emptyList(),
    val statements: List<AdminReferralPayoutStatement> = emptyList(),
    val total: Int = 0,
    val limit: Int = 20,
    val offset: Int = 0,
    val statementsTotal: Int = 0,
    val searchQuery: String = "",
    val detailLoading: Boolean = false,
    val detail: AdminReferralReferrerDetail? = null,
    val statementDetail: AdminReferralPayoutStatementDetail? = null,
    val detailError: String? = null,
    val statementDetailError: String? = null,
    val errorMessage: String? = null,
    val successMessage: String? = null,
) {
    /**
     * Set from errorMessage when each instance is built, and left out of equals() and the copy()
     * parameters.
     */
    val error: String? = errorMessage

    /**
     * Depends only on the referrer paging, not on statements: offset 20 with 20 referrers and
     * total 45 gives 40 < 45, so true.
     */
    val hasMore: Boolean get() = offset + referrers.size < total
}
