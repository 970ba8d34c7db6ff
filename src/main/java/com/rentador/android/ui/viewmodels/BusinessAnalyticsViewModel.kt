/*
 * Holds the state for an analytics screen: a date range with its period preset, plus either a full
 * business report or a usage-only report fetched from ApiService. The range and preset are read
 * from and written back to SavedStateHandle, so they survive process recreation. A collector
 * started in init clears reports whenever the scope key from analyticsScopeKey changes, and load
 * fetches whichever report the user's permissions allow. A generation counter and the owner key
 * together cause a response that arrives after a newer request, a permission loss or an account
 * switch to be dropped instead of overwriting state.
 */
package com.rentador.android.ui.viewmodels

import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.rentador.android.data.model.analyticsScopeKey
import com.rentador.android.data.model.canViewAnalytics
import com.rentador.android.data.model.canViewBusinessAnalytics
import com.rentador.android.data.network.ApiService
import com.rentador.android.data.repository.AuthRepository
import dagger.hilt.android.lifecycle.HiltViewModel
import java.time.LocalDate
import java.time.ZoneOffset
import java.time.temporal.ChronoUnit
import java.util.concurrent.CancellationException
import javax.inject.Inject
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import retrofit2.HttpException

/**
 * Callers change the range through selectPeriod or setRange, and both end in a forced load; load
 * without force fetches only when nothing is loaded or loading.
 */
@HiltViewModel
class BusinessAnalyticsViewModel @Inject constructor(
    private val api: ApiService,
    private val auth: AuthRepository,
    private val saved: SavedStateHandle
) : ViewModel() {
    private val mutableState: MutableStateFlow<BusinessAnalyticsState>
    val state: StateFlow<BusinessAnalyticsState>
    /**
     * The running fetch, cancelled before a new one starts so that at most one fetch is active.
     */
    private var loadJob: Job? = null
    /**
     * Bumped on every fetch, owner change and permission loss; a fetch keeps its own copy and
     * discards its result once this value has moved on.
     */
    private var generation = 0
    /**
     * Scope key of the user whose data is in state; null until the collector or load first sets
     * it.
     */
    private var owner: String? = null

    init {
        // The default range is 30 days inclusive ending today in UTC: today minus 29 days through
        // today.
        val defaultFrom = LocalDate.now(ZoneOffset.UTC).minusDays(29).toString()
        val defaultTo = LocalDate.now(ZoneOffset.UTC).toString()
        val from = saved.get<String>("analyticsFrom") ?: defaultFrom
        val to = saved.get<String>("analyticsTo") ?: defaultTo
        // A missing or unknown saved period name makes valueOf throw, which falls back to DAYS_30.
        val period = runCatching {
            AnalyticsPeriod.valueOf(saved.get<String>("analyticsPeriod") ?: AnalyticsPeriod.DAYS_30.name)
        }.getOrDefault(AnalyticsPeriod.DAYS_30)
        mutableState = MutableStateFlow(BusinessAnalyticsState(period = period, from = from, to = to))
        state = mutableState.asStateFlow()
        viewModelScope.launch {
            // Reacts only when the scope key changes, so further emissions for the same account
            // keep loaded reports; limited is recomputed, but nothing is fetched here.
            auth.currentUser.collectLatest { user ->
                val nextOwner = user.analyticsScopeKey()
                if (nextOwner != owner) {
                    generation += 1
                    loadJob?.cancel()
                    owner = nextOwner
                    mutableState.update {
                        it.copy(
                            report = null,
                            usageReport = null,
                            limited = !user.canViewBusinessAnalytics(),
                            loading = false,
                            error = null,
                        )
                    }
                }
            }
        }
    }

    /**
     * The ranges are in UTC and inclusive; on the 15th, MONTH spans the 1st to the 15th, and
     * PREVIOUS_MONTH spans the 1st of last month to the day before this month's 1st.
     */
    fun selectPeriod(period: AnalyticsPeriod) {
        val today = LocalDate.now(ZoneOffset.UTC)
        val range = when (period) {
            AnalyticsPeriod.MONTH -> today.withDayOfMonth(1) to today
            AnalyticsPeriod.PREVIOUS_MONTH -> today.minusMonths(1).withDayOfMonth(1) to
                today.withDayOfMonth(1).minusDays(1)
            AnalyticsPeriod.DAYS_30 -> today.minusDays(29) to today
            AnalyticsPeriod.DAYS_90 -> today.minusDays(89) to today
            AnalyticsPeriod.Day -> today to today
            AnalyticsPeriod.Week -> today.minusDays(6) to today
            // CUSTOM has no preset range, so state is left untouched; custom ranges arrive through
            // setRange.
            AnalyticsPeriod.CUSTOM -> return
        }
        setRange(range.first.toString(), range.second.toString(), period)
    }

    fun setRange(from: String, to: String, period: AnalyticsPeriod = AnalyticsPeriod.CUSTOM) {
        // Valid means both strings parse as ISO dates, the end is not after today in UTC, and the
        // start is 0 to 365 days before the end; equal dates give 0 and pass, a reversed range is
        // negative and fails, and a parse error counts as invalid.
        val valid = runCatching {
            val start = LocalDate.parse(from)
            val end = LocalDate.parse(to)
            !end.isAfter(LocalDate.now(ZoneOffset.UTC)) &&
                ChronoUnit.DAYS.between(start, end) in 0..365
        }.getOrDefault(false)
        if (!valid) {
            // The old range, reports and saved values stay as they were; only the error key is
            // set.
            mutableState.update { it.copy(error = "REPORT_RANGE_INVALID") }
            return
        }
        saved["analyticsFrom"] = from
        saved["analyticsTo"] = to
        saved["analyticsPeriod"] = period.name
        mutableState.update {
            it.copy(
                period = period,
                from = from,
                to = to,
                report = null,
                usageReport = null,
            )
        }
        // Forced, so the new range is fetched even while an older fetch is running.
        load(force = true)
    }

    fun load(force: Boolean = false) {
        val user = auth.currentUser.value
        // Without analytics permission, any running fetch is invalidated and reports are cleared,
        // so no stale data stays visible.
        if (!user.canViewAnalytics()) {
            generation += 1
            loadJob?.cancel()
            mutableState.update {
                it.copy(
                    report = null,
                    usageReport = null,
                    loading = false,
                    error = "PERMISSION_DENIED",
                )
            }
            return
        }
        val nextOwner = user.analyticsScopeKey()
        // Repeats the collector's owner check in case load runs before the collector has seen the
        // new user; the bump invalidates fetches for the old owner.
        if (nextOwner != owner) {
            generation += 1
            owner = nextOwner
            mutableState.update {
                it.copy(
                    report = null,
                    usageReport = null,
                    limited = !user.canViewBusinessAnalytics(),
                    loading = false,
                )
            }
        }
        // Read after the owner check, so a report cleared there does not block the fetch; the
        // request's range also comes from this snapshot.
        val current = mutableState.value
        if (!force && (current.loading || current.report != null || current.usageReport != null)) return
        loadJob?.cancel()
        // A cancelled job can still reach its stale-result check, so the counter is advanced and
        // this request's value is captured.
        val requestGeneration = ++generation
        loadJob = viewModelScope.launch {
            mutableState.update { it.copy(loading = true, error = null) }
            try {
                // Users with business access get the full report; all other permitted users get
                // the usage report, and limited is set to match.
                if (user.canViewBusinessAnalytics()) {
                    val response = api.getBusinessReport(current.from, current.to)
                    // Drop results of superseded requests or of another account
                    if (requestGeneration != generation ||
                        auth.currentUser.value.analyticsScopeKey() != nextOwner
                    ) return@launch
                    if (!response.success || response.data == null) {
                        mutableState.update { it.copy(loading = false, error = "REPORT_UNAVAILABLE") }
                        return@launch
                    }
                    mutableState.update {
                        it.copy(
                            report = response.data,
                            usageReport = null,
                            limited = false,
                            loading = false,
                            error = null,
                        )
                    }
                } else {
                    val usage = api.getUsageReport(current.from, current.to)
                    if (requestGeneration != generation ||
                        auth.currentUser.value.analyticsScopeKey() != nextOwner
                    ) return@launch
                    // A usage response is accepted only when its data reports scope "usage";
                    // anything else is shown as unavailable.
                    if (!usage.success || usage.data?.scope != "usage") {
                        mutableState.update { it.copy(loading = false, error = "REPORT_UNAVAILABLE") }
                        return@launch
                    }
                    mutableState.update {
                        it.copy(
                            report = null,
                            usageReport = usage.data,
                            limited = true,
                            loading = false,
                            error = null,
                        )
                    }
                }
            } catch (error: CancellationException) {
                // Rethrown so that cancellation stops the coroutine instead of being shown as a
                // failed report.
                throw error
            } catch (error: Exception) {
                // A stale failure leaves state untouched, including the loading flag that the
                // newer request owns.
                if (requestGeneration != generation ||
                    auth.currentUser.value.analyticsScopeKey() != nextOwner
                ) return@launch
                // A 401 clears both reports before auth.handleUnauthorized is called.
                if (error is HttpException && error.code() == 401) {
                    mutableState.update {
                        it.copy(
                            report = null,
                            usageReport = null,
                            loading = false,
                            error = "PERMISSION_DENIED",
                        )
                    }
                    auth.handleUnauthorized()
                } else {
                    // Exceptions that are not HTTP errors, and unlisted status codes, become
                    // REPORT_UNAVAILABLE.
                    val key = when ((error as? HttpException)?.code()) {
                        403 -> "PERMISSION_DENIED"
                        404 -> "REPORT_NOT_DEPLOYED"
                        429 -> "REPORT_BUSY"
                        else -> "REPORT_UNAVAILABLE"
                    }
                    // Only a permission error clears the reports already shown; other errors keep
                    // them next to the error key.
                    mutableState.update {
                        it.copy(
                            report = if (key == "PERMISSION_DENIED") null else it.report,
                            usageReport = if (key == "PERMISSION_DENIED") null else it.usageReport,
                            loading = false,
                            error = key,
                        )
                    }
                }
            }
        }
    }
}
