/*
 * Builds one lazy-list row per dealer and hands each AdminDealerCard callbacks that write into
 * dialog state the caller owns. Each dialog has a nullable target that holds which dealer the
 * action concerns. Its companion inputs are cleared at the same moment, so text typed for one
 * dealer never carries over to the next. Only the audit, channel, license preview and download
 * actions also call back out to the caller; the others only write state.
 */
package com.rentador.android.ui.screens.admin

import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.items
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import com.rentador.android.data.model.DealerRegistrationItem

// One AdminDealerCard per dealer; each action opens its dialog by setting the matching target and resetting its inputs.
internal fun LazyListScope.AdminDealerItemContent(
    items: List<DealerRegistrationItem>,
    onOpenAudit: (DealerRegistrationItem) -> Unit,
    onLoadChannels: (DealerRegistrationItem) -> Unit,
    onLoadKnownChannels: () -> Unit,
    onOpenLicensePreview: (DealerRegistrationItem) -> Unit,
    onDownloadLicense: (DealerRegistrationItem) -> Unit,
    reviewTarget: MutableState<DealerRegistrationItem?>,
    reviewAction: MutableState<String?>,
    reviewNotes: MutableState<String>,
    reviewExpiry: MutableState<String?>,
    subscriptionTarget: MutableState<DealerRegistrationItem?>,
    subscriptionExpiry: MutableState<String?>,
    subscriptionAllowedSeats: MutableState<String>,
    subscriptionNotes: MutableState<String>,
    profileTarget: MutableState<DealerRegistrationItem?>,
    profileEmail: MutableState<String>,
    profilePhone: MutableState<String>,
    profileCompanyName: MutableState<String>,
    profileLicenseNumber: MutableState<String>,
    profileCompanyAddress: MutableState<String>,
    profileReason: MutableState<String>,
    statusTarget: MutableState<DealerRegistrationItem?>,
    selectedAccountStatus: MutableState<String?>,
    accountStatusNotes: MutableState<String>,
    accountStatusReason: MutableState<String>,
    passwordResetTarget: MutableState<DealerRegistrationItem?>,
    passwordResetMode: MutableState<String?>,
    passwordResetManualValue: MutableState<String>,
    passwordResetReason: MutableState<String>,
    revokeSessionsTarget: MutableState<DealerRegistrationItem?>,
    revokeSessionsReason: MutableState<String>,
    auditTarget: MutableState<DealerRegistrationItem?>,
    channelTarget: MutableState<DealerRegistrationItem?>,
    channelJidInput: MutableState<String>,
    channelNameInput: MutableState<String>,
    knownChannelQuery: MutableState<String>,
    knownChannelDropdownExpanded: MutableState<Boolean>,
    channelIsActiveInput: MutableState<Boolean>,
    channelReasonInput: MutableState<String>
) = items(items) { item ->
    AdminDealerCard(
        item = item,
        onReview = remember(item) {
            {
                // Both review callbacks write the same target and inputs and differ only in the
                // preset action string; this one starts the review with "approve".
                reviewTarget.value = item
                reviewAction.value = "approve"
                reviewNotes.value = ""
                // A null expiry means no date is chosen yet, unlike the notes, which reset to
                // empty text.
                reviewExpiry.value = null
            }
        },
        onConfirmReview = remember(item) {
            {
                reviewTarget.value = item
                // The other review entry point presets "reject", so the shared review state opens
                // with rejection already chosen.
                reviewAction.value = "reject"
                reviewNotes.value = ""
                reviewExpiry.value = null
            }
        },
        onSaveSubscription = remember(item) {
            {
                subscriptionTarget.value = item
                // Expiry starts as null (no date), while seats and notes start as blank text; the
                // dealer's current subscription values are not copied in here.
                subscriptionExpiry.value = null
                subscriptionAllowedSeats.value = ""
                subscriptionNotes.value = ""
            }
        },
        onSaveProfile = remember(item) {
            {
                // Every profile field, including the reason, starts empty; the dealer's existing
                // profile values are not copied into these inputs.
                profileTarget.value = item
                profileEmail.value = ""
                profilePhone.value = ""
                profileCompanyName.value = ""
                profileLicenseNumber.value = ""
                profileCompanyAddress.value = ""
                profileReason.value = ""
            }
        },
        onSaveAccountStatus = remember(item) {
            {
                statusTarget.value = item
                // A null selection means no new account status is picked when the dialog opens.
                selectedAccountStatus.value = null
                accountStatusNotes.value = ""
                accountStatusReason.value = ""
            }
        },
        onResetPassword = remember(item) {
            {
                passwordResetTarget.value = item
                // A null mode means no reset mode is chosen yet; the manual value and reason are
                // cleared alongside it.
                passwordResetMode.value = null
                passwordResetManualValue.value = ""
                passwordResetReason.value = ""
            }
        },
        onRevokeSessions = remember(item) {
            {
                // Revoking sessions collects only a reason, so only the target and that one input
                // are set.
                revokeSessionsTarget.value = item
                revokeSessionsReason.value = ""
            }
        },
        onOpenAudit = remember(item, onOpenAudit) {
            {
                // The target is set before onOpenAudit runs. The remember keys include
                // onOpenAudit, so a new callback from the caller rebuilds this lambda instead of
                // reusing the old one.
                auditTarget.value = item
                onOpenAudit(item)
            }
        },
        onLoadChannels = remember(item, onLoadChannels, onLoadKnownChannels) {
            {
                // Resets the add-channel form: JID, name and search query become empty, the
                // dropdown is collapsed, and active defaults to true.
                channelTarget.value = item
                channelJidInput.value = ""
                channelNameInput.value = ""
                knownChannelQuery.value = ""
                knownChannelDropdownExpanded.value = false
                channelIsActiveInput.value = true
                channelReasonInput.value = ""
                // Both loads run on every open: the channels for this dealer, then the
                // known-channel list with no argument. Both callbacks are remember keys, so
                // replacements are picked up.
                onLoadChannels(item)
                onLoadKnownChannels()
            }
        },
        onOpenLicensePreview = remember(onOpenLicensePreview, item) { { onOpenLicensePreview(item) } },
        onDownloadLicense = remember(onDownloadLicense, item) { { onDownloadLicense(item) } }
    )
}
