/*
 * Lets an admin screen list billing plans, create or edit them, and switch them on or off through
 * ApiService, publishing everything as one AdminBillingPlansUiState flow. load fetches and sorts
 * the list. savePlan and setActive normalize the plan code, mark that plan as processing and call
 * the API. On success they call load with force, so the list is refetched with the same
 * includeInactive filter. Exceptions from all three go to handleError, which turns them into a
 * message and resets the busy fields; isLoading is the shared flag that stops load from starting
 * while a request runs.
 */
package com.rentador.android.ui.viewmodels

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.rentador.android.data.network.AdminBillingPlanStatusRequest
import com.rentador.android.data.network.AdminBillingPlanUpsertRequest
import com.rentador.android.data.network.ApiService
import com.rentador.android.data.repository.AuthRepository
import java.io.IOException
import java.util.Locale
import javax.inject.Inject
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch
import retrofit2.HttpException

class AdminBillingPlansViewModel @Inject constructor(
    private val apiService: ApiService,
    private val authRepository: AuthRepository
) : ViewModel() {

    /**
     * The single mutable source of UI state. Every method replaces it with a modified copy, and
     * only the read-only uiState is exposed.
     */
    private val _uiState = MutableStateFlow(AdminBillingPlansUiState())
    val uiState: StateFlow<AdminBillingPlansUiState> = _uiState.asStateFlow()

    /**
     * Makes no request while another request is running. It also skips when items are cached for
     * the same filter and force is false: after a successful load(false), a second load(false)
     * does nothing, while load(true) refetches because the filter changed.
     */
    fun load(includeInactive: Boolean = _uiState.value.includeInactive, force: Boolean = false) {
        val current = _uiState.value
        if (current.isLoading) return
        if (!force && current.items.isNotEmpty() && current.includeInactive == includeInactive) return

        viewModelScope.launch {
            // Both result branches copy from the snapshot taken before launch, not from the latest
            // state, so a successMessage set just before a forced refresh survives it.
            _uiState.value = current.copy(
                isLoading = true,
                errorMessage = null,
                includeInactive = includeInactive
            )
            try {
                val response = apiService.getAdminBillingPlans(includeInactive)
                if (response.success) {
                    _uiState.value = current.copy(
                        isLoading = false,
                        items = response.data.sortedBy { it.code.lowercase(Locale.getDefault()) },
                        includeInactive = includeInactive,
                        errorMessage = null
                    )
                } else {
                    _uiState.value = current.copy(
                        isLoading = false,
                        includeInactive = includeInactive,
                        errorMessage = response.message ?: "Failed to load billing plans",
                        successMessage = null
                    )
                }
            } catch (error: Throwable) {
                handleError(error)
            }
        }
    }

    fun savePlan(
        planCode: String,
        name: String,
        durationDays: Int,
        allowedSeats: Int,
        stripePriceId: String?,
        stripeAmount: Double?,
        stripeCurrency: String?,
        usdtAmount: Double?,
        isActive: Boolean
    ) {
        // Codes are trimmed and lowercased with Locale.ROOT, so " Pro " and "pro" address the same
        // plan. The result must have at least two characters: "a" is rejected with a message and
        // no request is sent.
        val normalizedCode = planCode.trim().lowercase(Locale.ROOT)
        if (normalizedCode.length < 2) {
            _uiState.value = _uiState.value.copy(errorMessage = "Plan code is required", successMessage = null)
            return
        }
        if (name.trim().length < 2) {
            _uiState.value = _uiState.value.copy(errorMessage = "Plan name is required", successMessage = null)
            return
        }
        if (durationDays < 1) {
            _uiState.value = _uiState.value.copy(errorMessage = "Duration must be at least 1 day", successMessage = null)
            return
        }
        if (allowedSeats < 1) {
            _uiState.value = _uiState.value.copy(errorMessage = "Seats must be at least 1", successMessage = null)
            return
        }

        // Set before launching so the busy state shows at once and any load started meanwhile
        // returns early. processingCode holds the plan being saved until the request ends.
        _uiState.value = _uiState.value.copy(
            isLoading = true,
            processingCode = normalizedCode,
            errorMessage = null
        )

        viewModelScope.launch {
            try {
                val response = apiService.upsertAdminBillingPlan(
                    planCode = normalizedCode,
                    request = AdminBillingPlanUpsertRequest(
                        name = name.trim(),
                        durationDays = durationDays,
                        allowedSeats = allowedSeats,
                        stripePriceId = stripePriceId?.trim().orEmpty().ifBlank { null },
                        stripeAmount = stripeAmount,
                        stripeCurrency = stripeCurrency?.trim()?.uppercase(Locale.ROOT).orEmpty().ifBlank { null },
                        usdtAmount = usdtAmount,
                        isActive = isActive
                    )
                )
                if (response.success) {
                    _uiState.value = _uiState.value.copy(
                        isLoading = false,
                        processingCode = null,
                        errorMessage = null,
                        successMessage = response.message ?: "Billing plan saved"
                    )
                    // Runs after isLoading is cleared above; otherwise the guard in load would
                    // skip the refresh.
                    load(includeInactive = _uiState.value.includeInactive, force = true)
                } else {
                    _uiState.value = _uiState.value.copy(
                        isLoading = false,
                        processingCode = null,
                        errorMessage = response.message ?: "Failed to save billing plan",
                        successMessage = null
                    )
                }
            } catch (error: Throwable) {
                handleError(error)
            }
        }
    }

    fun setActive(planCode: String, isActive: Boolean) {
        val normalizedCode = planCode.trim().lowercase(Locale.ROOT)
        // A blank code is ignored silently, with no error message and no request.
        if (normalizedCode.isBlank()) return

        _uiState.value = _uiState.value.copy(
            isLoading = true,
            processingCode = normalizedCode,
            errorMessage = null
        )

        viewModelScope.launch {
            try {
                val response = apiService.setAdminBillingPlanStatus(
                    planCode = normalizedCode,
                    request = AdminBillingPlanStatusRequest(isActive = isActive)
                )
                if (response.success) {
                    _uiState.value = _uiState.value.copy(
                        isLoading = false,
                        processingCode = null,
                        errorMessage = null,
                        successMessage = response.message ?: "Billing plan updated"
                    )
                    load(includeInactive = _uiState.value.includeInactive, force = true)
                } else {
                    _uiState.value = _uiState.value.copy(
                        isLoading = false,
                        processingCode = null,
                        errorMessage = response.message ?: "Failed to update billing plan",
                        successMessage = null
                    )
                }
            } catch (error: Throwable) {
                handleError(error)
            }
        }
    }

    /**
     * Clears only the messages and leaves items, the filter and the busy state as they are.
     */
    fun clearStatus() {
        _uiState.value = _uiState.value.copy(errorMessage = null, successMessage = null)
    }

    private suspend fun handleUnauthorized() {
        authRepository.handleUnauthorized()
    }

    private fun handleError(throwable: Throwable) {
        // Needs its own coroutine because handleUnauthorized suspends, while handleError is called
        // from plain catch blocks.
        viewModelScope.launch {
            val message = when (throwable) {
                is HttpException -> {
                    when (throwable.code()) {
                        // A 401 passes the session to AuthRepository before showing the sign-in
                        // message. Any other HTTP code shows the response's status message.
                        401 -> {
                            handleUnauthorized()
                            "Session expired. Please sign in again."
                        }
                        else -> throwable.message()
                    }
                }
                is IOException -> "Network error. Please try again."
                else -> throwable.message ?: "Unexpected error"
            }
            // Clears isLoading and processingCode on every failure path, so the screen does not
            // stay stuck in a busy state after an exception.
            _uiState.value = _uiState.value.copy(
                isLoading = false,
                processingCode = null,
                errorMessage = message,
                successMessage = null
            )
        }
    }
}
