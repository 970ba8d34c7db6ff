/*
 * Holds the moderator workspace state and loads or changes it through the API for one section at a
 * time, depending on the permissions of the signed-in user. Public actions edit the state and then
 * call load, or call updateDealer or prepare, and all of these go through request. request starts
 * one coroutine at a time and tags it with a generation number and a user scope, so that only the
 * newest job of the same user can publish a result. A change of user identity, role or permissions
 * cancels the running job and clears the state.
 */
package com.rentador.android.ui.viewmodels

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.rentador.android.data.model.AccountDeletionItem
import com.rentador.android.data.model.AccountDeletionPreparation
import com.rentador.android.data.model.DealerReportingContext
import com.rentador.android.data.model.ModeratorDealer
import com.rentador.android.data.model.ModeratorDealerResponse
import com.rentador.android.data.model.ModeratorReviewRequest
import com.rentador.android.data.model.ModeratorSection
import com.rentador.android.data.model.Permission
import com.rentador.android.data.model.canChangeAccountStatus
import com.rentador.android.data.model.canModerate
import com.rentador.android.data.model.profileChanges
import com.rentador.android.data.network.ApiService
import com.rentador.android.data.network.DealerAccountStatusRequest
import com.rentador.android.data.repository.AuthRepository
import dagger.hilt.android.lifecycle.HiltViewModel
import retrofit2.HttpException
import java.util.concurrent.CancellationException
import javax.inject.Inject
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.collectLatest

@HiltViewModel
class ModeratorWorkspaceViewModel @Inject constructor(
    private val api: ApiService,
    private val auth: AuthRepository,
) : ViewModel() {
    private val mutableState = MutableStateFlow(ModeratorWorkspaceState())
    val state: StateFlow<ModeratorWorkspaceState> = mutableState.asStateFlow()
    /**
     * generation goes up with every request and every reset, and owner keeps the last scope seen,
     * so a coroutine that was started earlier can tell that it is out of date.
     */
    private var job: Job? = null; private var owner: String? = null; private var generation = 0

    init { viewModelScope.launch {
        // collectLatest compares the scope string rather than the user object, so an update that
        // leaves the id, role and permissions the same does not wipe loaded data.
        auth.currentUser.collectLatest { val next = scope(); if (owner != next) { owner = next; generation += 1; job?.cancel(); mutableState.value = ModeratorWorkspaceState() } }
    } }

    // Identifies the signed-in user together with role and permissions; results from another scope are discarded
    private fun scope() = auth.currentUser.value?.let { "${it.id}:${it.role}:${it.permissions.sortedBy { p -> p.name }}" }
    private fun allowed(permission: Permission) = auth.currentUser.value.canModerate(permission)
    private fun request(permission: Permission, work: suspend (ModeratorWorkspaceState) -> ModeratorWorkspaceState) {
        // Raising generation here means a job already in flight finds its number out of date and
        // publishes nothing, and the state becomes empty with only failed set.
        if (!allowed(permission)) { generation += 1; job?.cancel(); mutableState.value = ModeratorWorkspaceState(failed = true); return }
        val startedScope = scope(); if (owner != startedScope) { owner = startedScope; mutableState.value = ModeratorWorkspaceState(section = mutableState.value.section) }; job?.cancel(); val startedGeneration = ++generation
        // The snapshot is taken before loading is set, so work builds on the state from before the
        // request and an error can put that state back unchanged.
        val snapshot = mutableState.value; mutableState.value = snapshot.copy(busy = true, failed = false)
        // Only the latest request of the same user may publish its outcome
        job = viewModelScope.launch {
            try {
                val result = work(snapshot)
                // Permission is checked again after the suspension, because it may have been taken
                // away while the call was running.
                if (startedGeneration == generation && startedScope == scope() && allowed(permission)) mutableState.value = result.copy(busy = false, failed = false)
            } catch (error: CancellationException) {
                // Cancellation is thrown again so that a superseded job stops instead of being
                // shown as a failure.
                throw error
            } catch (error: Exception) {
                // A 401 or 403 drops all loaded data and keeps only the section; any other error
                // brings back the snapshot with failed set.
                if (startedGeneration == generation && startedScope == scope()) mutableState.value =
                    if (error is HttpException && error.code() in listOf(401, 403)) ModeratorWorkspaceState(section = snapshot.section, failed = true)
                    else snapshot.copy(busy = false, failed = true)
            }
        }
    }

    /**
     * Opening a section always starts from a fresh state. The reporting context is kept only for
     * dealers with filter "active_period", a snapshot id starting with "usage-" and analytics
     * permission; otherwise it is null.
     */
    fun open(section: ModeratorSection, reporting: DealerReportingContext? = null) {
        mutableState.value = ModeratorWorkspaceState(section = section, reporting = reporting.takeIf {
            section == ModeratorSection.DEALERS && it?.filter == "active_period" &&
                it?.snapshotId?.startsWith("usage-") == true && allowed(Permission.ANALYTICS_USAGE_VIEW)
        }); load()
    }
    /**
     * The search text is cut to 200 characters, and the list reloads from offset 0.
     */
    fun search(value: String) { mutableState.value = mutableState.value.copy(search = value.take(200)); load() }
    /**
     * Only the four known statuses are accepted, and only in the dealer section; the list is
     * cleared so that dealers under the old filter are not shown.
     */
    fun filterDealers(status: String) { if (mutableState.value.section == ModeratorSection.DEALERS && status in listOf("all","pending","approved","rejected")) { mutableState.value = mutableState.value.copy(dealerStatus = status, dealers = emptyList(), total = 0); load() } }
    fun referral(id: String?) { mutableState.value = mutableState.value.copy(referralId = id, dealers = emptyList(), total = 0); load() }
    // Opens the referrals section on the dealers this dealer referred with its own code.
    fun resolveOwnReferralContact(dealer: ModeratorDealer) { mutableState.value = ModeratorWorkspaceState(section = ModeratorSection.REFERRALS, referralId = dealer.id); load() }
    fun reports(key: String?) { mutableState.value = mutableState.value.copy(dealerKey = key, reports = emptyList(), total = 0); load() }

    /**
     * With more set, offset is the state's loaded count, and new rows are added after the current
     * list and de-duplicated by id. For example, with 25 loaded the call asks for offset 25;
     * without more the list is replaced from offset 0.
     */
    fun load(more: Boolean = false) { val section = mutableState.value.section; request(section.permission) { state ->
        val offset = if (more) state.loaded else 0
        when (section) {
            // check throws when success is false, and request catches that as an ordinary failure.
            ModeratorSection.STATS -> { val response = api.getModerationStats(); check(response.success); state.copy(stats = response.stats) }
            ModeratorSection.DEALERS -> { val r = state.reporting; val response = api.getModeratorDealers(state.dealerStatus, state.search.ifBlank{null}, offset = offset, filter = r?.filter, from = r?.from, to = r?.to, snapshotId = r?.snapshotId); check(response.success); state.copy(total = response.total, dealers = ((if (more) state.dealers else emptyList()) + response.data).distinctBy { it.id }) }
            // A referral id switches from the referral list to that referral's referred dealers,
            // and the detail call also needs data to be non-null.
            ModeratorSection.REFERRALS -> if (state.referralId == null) { val response = api.getModeratorReferrals(state.search.ifBlank{null}, offset = offset); check(response.success); state.copy(total = response.total, dealers = ((if (more) state.dealers else emptyList()) + response.data).distinctBy { it.id }) } else { val response = api.getModeratorReferralDetail(state.referralId, offset = offset); val data = response.data; check(response.success && data != null); state.copy(total = data.total, dealers = ((if (more) state.dealers else emptyList()) + data.referredDealers).distinctBy { it.id }) }
            ModeratorSection.LEADS -> { val response = api.getAdminDealerAccessLeads(search = state.search.ifBlank{null}, limit = 25, offset = offset); check(response.success); state.copy(total = response.total, leads = ((if (more) state.leads else emptyList()) + response.data).distinctBy { it.id }) }
            ModeratorSection.MISMATCHES -> { val response = api.getSaleOfferMismatches(25, offset); check(response.success); state.copy(total = response.total, mismatches = ((if (more) state.mismatches else emptyList()) + response.data).distinctBy { it.id }) }
            ModeratorSection.DEALER_REPORTS -> { val response = api.getDealerReports(state.dealerKey, offset = offset); check(response.success); state.copy(total = response.total, reports = ((if (more) state.reports else emptyList()) + response.data).distinctBy { it.id }) }
            ModeratorSection.ACCOUNT_DELETIONS -> { val response = api.getAccountDeletions(offset); check(response.success); state.copy(total = response.total, deletions = ((if (more) state.deletions else emptyList()) + response.data).distinctBy { it.id }) }
        }
    } }
    private fun updateDealer(permission: Permission, id: String, action: suspend () -> ModeratorDealerResponse) {
        // Changing a dealer needs the view permission on top of the permission for the action
        // itself.
        if (!allowed(Permission.DEALERS_VIEW)) return
        request(permission) { state ->
        val response = action(); check(response.success && response.data != null)
        // The server's copy of the dealer takes the place of the one with the same id.
        val updated = state.dealers.map { if (it.id == id) response.data!! else it }
        // Dealers that no longer match the active status filter drop out of the list
        val visible = if (state.dealerStatus == "all") updated else updated.filter { it.verificationStatus == state.dealerStatus }
        // Example: filter "pending" with 10 rows and a total of 40; approving one leaves 9 visible
        // and a total of 39, and the total never goes below 0.
        state.copy(dealers = visible, total = (state.total - (updated.size - visible.size)).coerceAtLeast(0))
    } }
    /**
     * Only pending dealers can be reviewed, with a trimmed reason of 3 to 500 characters; the
     * application revision is sent along with the decision.
     */
    fun review(dealer: ModeratorDealer, approve: Boolean, reason: String) { if (dealer.verificationStatus != "pending" || reason.trim().length !in 3..500) return; updateDealer(Permission.DEALERS_REVIEW, dealer.id) { api.reviewModeratorDealer(dealer.id, ModeratorReviewRequest(if (approve) "approve" else "reject", dealer.applicationRevision, reason.trim())) } }
    /**
     * When profileChanges gives null, nothing is sent.
     */
    fun profile(dealer: ModeratorDealer, name: String, company: String, address: String, license: String, reason: String) { val changes = dealer.profileChanges(name, company, address, license, reason) ?: return; updateDealer(Permission.DEALERS_PROFILE_EDIT, dealer.id) { api.updateModeratorDealerProfile(dealer.id, changes) } }
    /**
     * Switches a suspended account to active and any other state to suspended; the trimmed reason
     * fills both text fields of the request.
     */
    fun status(dealer: ModeratorDealer, reason: String) { if (!dealer.canChangeAccountStatus() || reason.trim().length !in 3..500) return; updateDealer(Permission.DEALERS_STATUS_EDIT, dealer.id) { api.updateModeratorDealerStatus(dealer.id, DealerAccountStatusRequest(if (dealer.accountStatus == "suspended") "active" else "suspended", reason.trim(), reason.trim())) } }
    /**
     * Needs view and prepare permissions, a pending item with a user id and a trimmed note of 3 to
     * 1000 characters; the returned item takes the place of the old one in deletions.
     */
    fun prepare(item: AccountDeletionItem, note: String) { if (!allowed(Permission.ACCOUNT_DELETION_VIEW) || item.status != "pending" || item.userId == null || note.trim().length !in 3..1000) return; request(Permission.ACCOUNT_DELETION_PREPARE) { state -> val response = api.prepareAccountDeletion(item.userId, item.id, AccountDeletionPreparation(note.trim())); check(response.success && response.data != null); state.copy(deletions = state.deletions.map { if (it.id == item.id) response.data!! else it }) } }
    /**
     * Runs outside request, so it leaves the current job and the loading flag alone; the caller
     * waits for the bytes or gets null.
     */
    suspend fun license(dealer: ModeratorDealer): DealerLicenseDownloadData? {
        if (!allowed(Permission.DEALERS_VIEW)) return null; val startedScope = scope()
        return try {
            val response = api.downloadAdminDealerLicense(dealer.id, dealer.applicationRevision); check(response.isSuccessful)
            // The body is read on the IO dispatcher and closed by use; an empty body gives null.
            val bytes = withContext(Dispatchers.IO) { response.body()?.use { it.bytes() } } ?: return null
            if (startedScope != scope() || !allowed(Permission.DEALERS_VIEW)) return null
            // Parameters after the media type are cut off, so "application/pdf; charset=x" becomes
            // "application/pdf"; without the header the type is "application/octet-stream".
            DealerLicenseDownloadData("dealer-license", response.headers()["Content-Type"]?.substringBefore(';') ?: "application/octet-stream", bytes)
        } catch (error: CancellationException) { throw error } catch (error: Exception) { if (startedScope == scope()) mutableState.value = mutableState.value.copy(failed = true); null }
    }
    /**
     * Lets the screen report that a downloaded document could not be opened, using the same failed
     * flag that loads use.
     */
    fun documentOpenFailed() { mutableState.value = mutableState.value.copy(failed = true) }
}
