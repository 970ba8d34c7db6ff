package com.rentador.android.ui.viewmodels

import androidx.lifecycle.ViewModel

import com.rentador.android.data.model.DealerReportRequest
import com.rentador.android.data.network.ApiService

import javax.inject.Inject

class DealerReportViewModel @Inject constructor(
    private val api: ApiService
) : ViewModel() {

    suspend fun submit(report: DealerReportRequest): Boolean {
        val res = api.reportDealer(report)
        // A successful reply with no data also throws, so only a complete reply yields a result.
        if (!res.success || res.data == null) {
            throw IllegalStateException("Check failed.")
        }
        // True means this dealer had already been reported.
        return res.data.alreadyReported
    }

}
