/*
 * Sends a dealer report through the API and maps the outcome to a string resource for the UI, with
 * submit doing the call and submitReport folding every non-cancellation failure into null.
 */
package com.rentador.android.ui.viewmodels

import androidx.lifecycle.ViewModel

import com.rentador.android.R
import com.rentador.android.data.model.DealerReportRequest
import com.rentador.android.data.network.ApiService

import java.util.concurrent.CancellationException
import javax.inject.Inject

class DealerReportViewModel @Inject constructor(
    private val api: ApiService
) : ViewModel() {

    suspend fun submit(report: DealerReportRequest): Boolean {
        val res = api.reportDealer(report)
        // An unsuccessful or empty response throws, which submitReport turns into null.
        if (!res.success || res.data == null) {
            throw IllegalStateException("Check failed.")
        }
        return res.data.alreadyReported
    }

    /**
     * Sends the report and returns the message to show: already reported or sent. Null means the
     * report failed.
     */
    suspend fun submitReport(listingId: String, kind: String, reason: String, comment: String): Int? =
        try {
            if (submit(DealerReportRequest(listingId, kind, reason, comment))) R.string.dealer_report_already else R.string.dealer_report_success
        } catch (e: CancellationException) {
            // Cancellation is rethrown so the caller's coroutine still stops instead of seeing a
            // failed report.
            throw e
        } catch (e: Exception) {
            null
        }

}
