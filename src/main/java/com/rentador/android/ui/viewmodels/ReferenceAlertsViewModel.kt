/*
 * Keeps the client-side state for reference alerts: preferences, a summary, per-reference rule
 * states, and a paged list of followed references. Every request records the current epoch, and
 * some also record a per-feature generation counter. When the response comes back, it is applied
 * only if both still match. Bumping either counter makes in-flight work stale without waiting for
 * it to be cancelled. Rules from any source pass through merge, which keeps the highest version
 * per direction and reference key. Errors go through failure, which maps server codes to short UI
 * error strings or resets the whole state when access is lost.
 */
package com.rentador.android.ui.viewmodels

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.google.gson.Gson
import com.rentador.android.data.model.Permission
import com.rentador.android.data.model.ReferenceAlertMutation
import com.rentador.android.data.model.ReferenceAlertPreferences
import com.rentador.android.data.model.ReferenceAlertPreferencesPatch
import com.rentador.android.data.model.ReferenceAlertResponse
import com.rentador.android.data.model.ReferenceAlertRule
import com.rentador.android.data.model.ReferenceAlertStatusRequest
import com.rentador.android.data.model.ReferenceAlertsState
import com.rentador.android.data.model.normalizeAlertReference
import com.rentador.android.data.model.referenceAlertKey
import com.rentador.android.data.network.ApiService
import com.rentador.android.data.repository.AuthRepository
import dagger.hilt.android.lifecycle.HiltViewModel
import java.util.concurrent.CancellationException
import javax.inject.Inject
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch
import org.json.JSONObject
import retrofit2.HttpException

@HiltViewModel
class ReferenceAlertsViewModel @Inject constructor(
    internal val api: ApiService,
    private val auth: AuthRepository,
) : ViewModel() {
    /**
     * Captured once at construction. current() compares it with the live identity, so after any
     * sign-in change every stamp fails and this instance stops sending and applying requests.
     */
    private val session = auth.sessionIdentity.value
    /**
     * Bumped only by deactivate. It invalidates every request started before the reset.
     */
    private var epoch = 0
    /**
     * Shared by refresh and savePreferences, so starting either one makes the other's pending
     * result stale.
     */
    private var preferencesGeneration = 0
    private var summaryGeneration = 0
    private var followingGeneration = 0
    /**
     * A non-null value means the following list has been loaded at least once. setRule uses this
     * to decide whether to reload the list.
     */
    private var followingJob: Job? = null
    private var filterJob: Job? = null
    private var undoJob: Job? = null

    internal val _uiState = MutableStateFlow(ReferenceAlertsState())
    val uiState: StateFlow<ReferenceAlertsState> = _uiState.asStateFlow()
    /**
     * Direction-and-reference keys whose status request is in flight. hydrate checks it so it does
     * not request the same key twice.
     */
    internal val loadingStatus = linkedSetOf<String>()

    // True while the request's epoch and the signed-in session are still the active ones.
    internal fun current(stamp: Int) = stamp == epoch && session == auth.sessionIdentity.value

    /**
     * Offers need OFFERS_VIEW and any other direction needs SEARCH_VIEW. Inactive users and users
     * who must change their password are always refused.
     */
    private fun permitted(direction: String): Boolean {
        val user = auth.currentUser.value ?: return false
        return user.isActive && !user.forcePasswordChange && user.permissions.contains(
            if (direction == "requests") Permission.SEARCH_VIEW else Permission.OFFERS_VIEW,
        )
    }

    /**
     * Unwraps a response envelope. A failed or empty response throws with the server code, or with
     * a default code when none is given, so failure() can map it later.
     */
    internal fun <T> ReferenceAlertResponse<T>.value(): T {
        val current = data
        if (!success || current == null) throw AlertResponseFailure(code ?: "REFERENCE_ALERT_OPERATION_FAILED")
        return current
    }

    /**
     * Equal versions replace the stored rule, but an older one is dropped. For example, with
     * version 5 stored, an incoming version 4 is ignored and an incoming version 5 overwrites.
     */
    internal fun merge(rule: ReferenceAlertRule) {
        val key = referenceAlertKey(rule.direction, rule.reference)
        val existing = _uiState.value.ruleStates[key]
        if (existing != null && existing.version > rule.version) return
        _uiState.value = _uiState.value.copy(ruleStates = _uiState.value.ruleStates + (key to rule))
    }

    fun refresh() {
        if (!current(epoch)) return
        // Losing both view permissions resets the whole state with an ACCESS error instead of just
        // skipping the load.
        if (!permitted("offers") && !permitted("requests")) return deactivate("ACCESS")
        // This avoids overwriting preferences while a save is in flight, since both share
        // preferencesGeneration.
        if (_uiState.value.settingsSaving) return
        val stamp = epoch
        val generation = ++preferencesGeneration
        _uiState.value = _uiState.value.copy(loading = true, error = null)
        viewModelScope.launch {
        try {
            val preferences = api.getReferenceAlertPreferences().value()
            if (!current(stamp) || generation != preferencesGeneration) return@launch
            // The server reporting the feature as disabled resets state with no error, which also
            // bumps the epoch.
            if (!preferences.enabled) deactivate(null)
            else {
                _uiState.value = _uiState.value.copy(enabled = true, preferences = preferences)
                refreshSummary()
            }
        } catch (error: Exception) { if (generation == preferencesGeneration) failure(error, stamp, "LOAD_FAILED") }
        finally { if (current(stamp) && generation == preferencesGeneration) _uiState.value = _uiState.value.copy(loading = false) }
        }
    }

    private fun refreshSummary() {
        val stamp = epoch
        val generation = ++summaryGeneration
        viewModelScope.launch {
            try {
                val summary = api.getReferenceAlertSummary().value()
                if (current(stamp) && generation == summaryGeneration) _uiState.value = _uiState.value.copy(summary = summary)
            } catch (error: Exception) { if (generation == summaryGeneration) failure(error, stamp, "LOAD_FAILED") }
        }
    }

    fun hydrate(direction: String, references: List<String>) {
        if (!_uiState.value.enabled || !permitted(direction) || direction !in listOf("offers", "requests") || !current(epoch)) return
        val stamp = epoch
        // Invalid references are dropped and duplicates collapsed. Keys already loading or already
        // known are skipped, so repeated calls only fetch what is new.
        val missing = references.mapNotNull(::normalizeAlertReference)
            .distinct().filter { reference ->
            val key = referenceAlertKey(direction, reference)
            key !in loadingStatus && key !in _uiState.value.ruleStates
        }
        if (missing.isEmpty()) return
        // Keys are marked before the coroutine starts, so a second hydrate call made immediately
        // afterwards skips them.
        loadingStatus += missing.map { referenceAlertKey(direction, it) }
        viewModelScope.launch {
            try {
                // Requests are sent one after another in batches of 100. For example, 250
                // references make calls of 100, 100 and 50, and the epoch is checked before and
                // after each call.
                missing.chunked(100).forEach { batch ->
                    if (!current(stamp)) return@launch
                    val status = api.getReferenceAlertStatus(
                        ReferenceAlertStatusRequest(direction, batch),
                    ).value()
                    if (!current(stamp)) return@launch
                    // Only rules matching the requested direction and batch are merged, so extra
                    // rules in the response are ignored.
                    status.rules
                        .filter { it.direction == direction && it.reference in batch }
                        .forEach(::merge)
                }
            } catch (error: Exception) { failure(error, stamp, "LOAD_FAILED") }
            finally { if (current(stamp)) loadingStatus -= missing.map { referenceAlertKey(direction, it) }.toSet() }
        }
    }

    fun setRule(
        direction: String,
        reference: String,
        active: Boolean,
        sourceOfferId: String? = null,
        onSuccess: () -> Unit = {},
    ) {
        val normalized = normalizeAlertReference(reference) ?: return
        val key = referenceAlertKey(direction, normalized)
        // Only a rule already present in state can be toggled. Its version is sent with the
        // mutation.
        val existing = _uiState.value.rule(direction, normalized) ?: return
        // A key in pending blocks a second toggle of the same rule until the first finishes.
        if (!current(epoch) || !_uiState.value.enabled || !permitted(direction) || key in _uiState.value.pending) return
        val stamp = epoch
        _uiState.value = _uiState.value.copy(pending = _uiState.value.pending + key, error = null)
        viewModelScope.launch {
        try {
            val updated = api.setReferenceAlert(ReferenceAlertMutation(
                direction, normalized, active, existing.version, sourceOfferId,
            )).value()
            if (!current(stamp)) return@launch
            merge(updated)
            // A disabled rule leaves the following list at once and is offered for undo. Only one
            // undo timer runs at a time.
            if (!updated.active) {
                undoJob?.cancel()
                _uiState.value = _uiState.value.copy(
                    items = _uiState.value.items.filterNot { it.id == updated.id },
                    lastDisabledRule = updated,
                )
                // The undo offer expires after a short while.
                undoJob = viewModelScope.launch {
                    delay(8_000)
                    // The offer is cleared only if it still points to this exact rule, so a newer
                    // disable keeps its own offer.
                    if (current(stamp) && _uiState.value.lastDisabledRule == updated) {
                        _uiState.value = _uiState.value.copy(lastDisabledRule = null)
                    }
                }
            } else if (_uiState.value.lastDisabledRule?.id == updated.id) {
                _uiState.value = _uiState.value.copy(lastDisabledRule = null)
            }
            refreshSummary()
            // The list is reloaded only if it has been loaded before, so toggles made elsewhere do
            // not trigger a first load.
            if (followingJob != null) loadFollowing()
            onSuccess()
        } catch (error: Exception) {
            // On a 409, the server's current rule is read from data.current in the error body. If
            // it parses, merge stores it unless it is older than the local copy.
            if (current(stamp) && error is HttpException && error.code() == 409) {
                val currentRule = runCatching {
                    val body = error.response()?.errorBody()?.string().orEmpty()
                    JSONObject(body).optJSONObject("data")?.optJSONObject("current")
                }.getOrNull()?.let {
                    runCatching { Gson().fromJson(it.toString(), ReferenceAlertRule::class.java) }.getOrNull()
                }
                currentRule?.let(::merge)
                _uiState.value = _uiState.value.copy(error = "CONFLICT")
                refreshSummary()
                // clearError = false keeps the CONFLICT message visible while the list reloads.
                if (followingJob != null) loadFollowing(clearError = false)
            } else failure(error, stamp, "SAVE_FAILED")
        } finally {
            if (current(stamp)) _uiState.value = _uiState.value.copy(pending = _uiState.value.pending - key)
        }
        }
    }

    /**
     * Undo re-enables the rule through setRule. This works because merge has already stored the
     * disabled version in ruleStates.
     */
    fun undoDisable() {
        _uiState.value.lastDisabledRule?.let {
            setRule(it.direction, it.reference, true)
        }
    }

    fun setFollowingQuery(query: String) {
        // The raw input is compared before truncation to 64 characters, so an over-long query that
        // repeats still reloads.
        if (_uiState.value.query == query) return
        changeFollowingFilter(query.take(64), _uiState.value.direction, debounce = true)
    }

    fun setFollowingDirection(direction: String) {
        // An empty string means both directions.
        if (direction in listOf("", "offers", "requests") &&
            _uiState.value.direction != direction
        ) changeFollowingFilter(_uiState.value.query, direction, debounce = false)
    }

    private fun changeFollowingFilter(query: String, direction: String, debounce: Boolean) {
        // Bumping the generation makes any in-flight page load stale before it is cancelled.
        followingGeneration += 1
        followingJob?.cancel(); filterJob?.cancel()
        _uiState.value = _uiState.value.copy(
            query = query, direction = direction, items = emptyList(), followingLoading = true,
            moreLoading = false, nextCursor = null, error = null,
        )
        filterJob = viewModelScope.launch {
            // Typing is debounced by 300 ms, while a direction change loads at once.
            if (debounce) delay(300)
            loadFollowing()
        }
    }

    fun loadFollowing(more: Boolean = false, clearError: Boolean = true) {
        if (!current(epoch) || !_uiState.value.enabled) return
        val before = _uiState.value
        // A next-page request needs a cursor and no other load running.
        if (more && (before.followingLoading || before.moreLoading || before.nextCursor == null)) return
        filterJob?.cancel(); followingJob?.cancel()
        val stamp = epoch
        val generation = ++followingGeneration
        // A first-page load always starts without a cursor.
        val cursor = if (more) before.nextCursor else null
        _uiState.value = before.copy(followingLoading = !more,
            moreLoading = more, error = if (clearError) null else before.error)
        followingJob = viewModelScope.launch {
        try {
            // A blank query and an empty direction are sent as null, and the page size is 10.
            val page = api.getReferenceAlerts(
                before.query.trim().ifEmpty { null },
                before.direction.ifEmpty { null },
                cursor,
                10,
            ).value()
            if (!current(stamp) || generation != followingGeneration) return@launch
            page.rules.forEach(::merge)
            // Each rule is read back from merged state, so a newer local version wins over the
            // page. Only active rules are listed.
            val active = page.rules.map { _uiState.value.rule(it.direction, it.reference) ?: it }
                .filter { it.active }
            val items = if (more) _uiState.value.items + active else active
            _uiState.value = _uiState.value.copy(
                items = items.distinctBy { it.id },
                nextCursor = page.nextCursor?.takeIf { it != cursor },
            )
            if (!more) refreshSummary()
        } catch (error: Exception) { if (generation == followingGeneration) failure(error, stamp, "LOAD_FAILED") }
        finally { if (current(stamp) && generation == followingGeneration) _uiState.value = _uiState.value.copy(followingLoading = false, moreLoading = false) }
        }
    }

    fun savePreferences(draft: ReferenceAlertPreferences, onSuccess: () -> Unit = {}) {
        if (!current(epoch) || !_uiState.value.enabled || _uiState.value.settingsSaving) return
        // The "only" country mode with no countries and unknown countries excluded is rejected
        // locally with COUNTRIES.
        if (
            draft.countryMode == "only" &&
            draft.countries.isEmpty() &&
            !draft.includeUnknown
        ) {
            _uiState.value = _uiState.value.copy(error = "COUNTRIES")
            return
        }
        val stamp = epoch
        val generation = ++preferencesGeneration
        // loading is cleared because the generation bump makes any running refresh unable to clear
        // it.
        _uiState.value = _uiState.value.copy(loading = false, settingsSaving = true, error = null)
        viewModelScope.launch {
        try {
            val saved = api.updateReferenceAlertPreferences(
                ReferenceAlertPreferencesPatch(
                    draft.countryMode,
                    draft.countries.distinct(),
                    draft.includeUnknown,
                    draft.version,
                ),
            ).value()
            if (current(stamp) && generation == preferencesGeneration) {
                _uiState.value = _uiState.value.copy(preferences = saved)
                onSuccess()
            }
        } catch (error: Exception) {
            if (current(stamp) && error is HttpException && error.code() == 409) {
                val current = runCatching {
                    val body = error.response()?.errorBody()?.string().orEmpty()
                    JSONObject(body).optJSONObject("data")?.optJSONObject("current")
                }.getOrNull()?.let {
                    runCatching {
                        Gson().fromJson(it.toString(), ReferenceAlertPreferences::class.java)
                    }.getOrNull()
                }
                // On a 409, the server's current preferences replace the local copy when they
                // parse, and the user sees CONFLICT.
                if (current != null) _uiState.value = _uiState.value.copy(preferences = current)
                _uiState.value = _uiState.value.copy(error = "CONFLICT")
            } else failure(error, stamp, "SAVE_FAILED")
        } finally {
            if (current(stamp) && generation == preferencesGeneration) {
                _uiState.value = _uiState.value.copy(settingsSaving = false)
            }
        }
        }
    }

    fun clearError() { _uiState.value = _uiState.value.copy(error = null) }

    private fun deactivate(error: String?) {
        // The new epoch makes every pending response fail current(), so none of them can write
        // into the fresh state.
        epoch += 1
        followingJob?.cancel(); filterJob?.cancel(); undoJob?.cancel()
        loadingStatus.clear()
        _uiState.value = ReferenceAlertsState(error = error)
    }

    internal fun failure(error: Exception, stamp: Int, fallback: String) {
        // Cancellation is rethrown so coroutine cancellation still propagates through the catch
        // blocks that call this method.
        if (error is CancellationException) throw error
        if (!current(stamp)) return
        // HTTP errors take their code from the body's code field, response envelope failures take
        // it from the exception message, and anything else uses the fallback.
        val code = if (error is HttpException) runCatching {
            JSONObject(error.response()?.errorBody()?.string().orEmpty()).optString("code")
        }.getOrNull() else (error as? AlertResponseFailure)?.message
        // A 401 or 403 resets state with ACCESS. The disabled code resets it with no error.
        if (error is HttpException && error.code() in listOf(401, 403) ||
            code == "REFERENCE_ALERTS_DISABLED"
        ) deactivate(if (code == "REFERENCE_ALERTS_DISABLED") null else "ACCESS")
        else _uiState.value = _uiState.value.copy(error = when (code) {
            "REFERENCE_ALERT_LIMIT_REACHED" -> "LIMIT"
            "REFERENCE_ALERT_CONFLICT" -> "CONFLICT"
            "EMPTY_REFERENCE_ALERT_COUNTRY_SELECTION" -> "COUNTRIES"
            else -> fallback
        })
    }

    private class AlertResponseFailure(code: String) : Exception(code)
}
