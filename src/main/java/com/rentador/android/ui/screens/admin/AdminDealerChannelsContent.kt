/*
 * Renders the admin view of one dealer's WhatsApp channels, with loading and error states, the
 * linked channel list with per-channel activate and remove actions, and a search-and-pick form for
 * linking a known channel. All data and form values come from the caller: the UI state, the
 * channel list, the pre-filtered known channels and several MutableState holders that this
 * composable reads and writes directly. Every action is passed upward through callbacks carrying
 * the dealer id from target, so loading, patching and removing happen outside this code. Changes
 * appear only after the caller supplies new state or lists.
 */
package com.rentador.android.ui.screens.admin

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.ExposedDropdownMenuBox
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Surface
import androidx.compose.material3.Switch
import androidx.compose.material3.SwitchDefaults
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

import com.rentador.android.R
import com.rentador.android.data.model.DealerRegistrationItem
import com.rentador.android.data.model.DealerWhatsappChannelItem
import com.rentador.android.data.model.KnownWhatsappChannelItem
import com.rentador.android.ui.util.scaled
import com.rentador.android.ui.viewmodels.DealerRegistrationsUiState

/**
 * Scrollable body of the dealer channel dialog: lists the dealer's WhatsApp channels
 * and holds the inputs for linking a known channel.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
internal fun AdminDealerChannelsContent(
scale: Float,
target: DealerRegistrationItem,
state: DealerRegistrationsUiState,
channels: List<DealerWhatsappChannelItem>,
onLoadChannels: (String) -> Unit,
onLoadKnownChannels: () -> Unit,
onPatchChannel: (String, String, String, Boolean, String) -> Unit,
channelReason: String,
onRemoveChannel: (String, String, String) -> Unit,
knownChannelDropdownExpanded: MutableState<Boolean>,
knownChannelQuery: MutableState<String>,
channelJidInput: MutableState<String>,
channelNameInput: MutableState<String>,
knownChannelsFiltered: List<KnownWhatsappChannelItem>,
channelIsActiveInput: MutableState<Boolean>,
channelReasonInput: MutableState<String>
) {
        // The height is capped at 420 dp, and this cap is not scaled, while the spacing inside is
        // scaled; content taller than the cap scrolls inside the column instead of growing the
        // dialog.
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .heightIn(max = 420.dp)
                .verticalScroll(rememberScrollState()),
            verticalArrangement = Arrangement.spacedBy(10.dp.scaled(scale))
        ) {
            // Shows which dealer the dialog is for, as company name and phone joined by a bullet.
            Text(
                text = "${target.companyName} • ${target.dealerPhone}",
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                style = MaterialTheme.typography.bodySmall
            )
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.End,
                verticalAlignment = Alignment.Top
            ) {
                // Refresh reloads both sources in one tap: first this dealer's channels by
                // target.id, then the known-channel catalogue, which takes no dealer argument.
                TextButton(
                    onClick = {
                        onLoadChannels(target.id)
                        onLoadKnownChannels()
                    }
                ) {
                    Text(stringResource(R.string.common_refresh))
                }
            }

            // The channel spinner is shown only when the loading flag belongs to this dealer, so a
            // load running for a different channelDealerId does not show a spinner here.
            if (state.channelLoading && state.channelDealerId == target.id) {
                Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(8.dp.scaled(scale))) {
                    CircularProgressIndicator(modifier = Modifier.size(16.dp.scaled(scale)), strokeWidth = 2.dp)
                    Text(stringResource(R.string.admin_dealers_channels_loading))
                }
            }
            // A channel error is shown only if it is non-blank and tagged with this dealer's id; a
            // null, blank or other-dealer error renders nothing.
            state.channelError?.takeIf { it.isNotBlank() && state.channelDealerId == target.id }?.let {
                Text(it, color = MaterialTheme.colorScheme.error, style = MaterialTheme.typography.bodySmall)
            }
            // Known-channel loading and errors are global rather than per dealer, so they are
            // shown without any id check.
            if (state.knownChannelsLoading) {
                Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(8.dp.scaled(scale))) {
                    CircularProgressIndicator(modifier = Modifier.size(16.dp.scaled(scale)), strokeWidth = 2.dp)
                    Text(stringResource(R.string.admin_dealers_channels_known_loading))
                }
            }
            state.knownChannelsError?.takeIf { it.isNotBlank() }?.let {
                Text(it, color = MaterialTheme.colorScheme.error, style = MaterialTheme.typography.bodySmall)
            }

            // An empty list shows a placeholder text; otherwise each linked channel gets its own
            // tinted card.
            if (channels.isEmpty()) {
                Text(
                    text = stringResource(R.string.admin_dealers_channels_empty),
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                    style = MaterialTheme.typography.bodySmall
                )
            } else {
                Column(verticalArrangement = Arrangement.spacedBy(8.dp.scaled(scale))) {
                    channels.forEach { item ->
                        Surface(
                            shape = RoundedCornerShape(10.dp),
                            color = MaterialTheme.colorScheme.surfaceVariant.copy(alpha = 0.35f)
                        ) {
                            Column(modifier = Modifier.padding(10.dp.scaled(scale)), verticalArrangement = Arrangement.spacedBy(6.dp.scaled(scale))) {
                                // Falls back to the JID when the display name is blank, so a card
                                // is never untitled; for example, a blank name with JID "x" shows
                                // "x".
                                Text(
                                    text = item.displayName.ifBlank { item.channelJid },
                                    style = MaterialTheme.typography.bodyMedium,
                                    fontWeight = FontWeight.SemiBold
                                )
                                Text("JID: ${item.channelJid}", style = MaterialTheme.typography.bodySmall, color = MaterialTheme.colorScheme.onSurfaceVariant)
                                Row(modifier = Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.SpaceBetween, verticalAlignment = Alignment.CenterVertically) {
                                    Text(stringResource(R.string.admin_dealers_channels_active_label), style = MaterialTheme.typography.bodySmall)
                                    // The switch is bound to item.isActive and keeps no local
                                    // state, so a toggle only fires onPatchChannel with the new
                                    // value, the stored displayName as it is (even if blank) and
                                    // the channelReason parameter. The switch shows the new
                                    // position only after the caller updates channels.
                                    Switch(
                                        checked = item.isActive,
                                        onCheckedChange = { onPatchChannel(target.id, item.id, item.displayName, it, channelReason) },
                                        colors = SwitchDefaults.colors(checkedThumbColor = AdminPrimary)
                                    )
                                }
                                // The card's last error is shown only when it is non-blank.
                                if (item.lastError.isNotBlank()) {
                                    Text(item.lastError, color = MaterialTheme.colorScheme.error, style = MaterialTheme.typography.bodySmall)
                                }
                                // Remove passes the dealer id, the channel id and the same
                                // channelReason parameter that patching uses, not the text
                                // currently typed in the reason field below.
                                TextButton(
                                    onClick = { onRemoveChannel(target.id, item.id, channelReason) },
                                    colors = ButtonDefaults.textButtonColors(contentColor = MaterialTheme.colorScheme.error)
                                ) { Text(stringResource(R.string.admin_dealers_channels_remove)) }
                            }
                        }
                    }
                }
            }

            Text(
                text = stringResource(R.string.admin_dealers_channels_known_title),
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                style = MaterialTheme.typography.labelMedium
            )
            // The menu open flag is toggled on each expand request instead of taking the value the
            // box suggests, so tapping the anchor opens a closed menu and closes an open one.
            ExposedDropdownMenuBox(
                expanded = knownChannelDropdownExpanded.value,
                onExpandedChange = { knownChannelDropdownExpanded.value = !knownChannelDropdownExpanded.value }
            ) {
                // Typing updates the query and forces the menu open. The list shown comes from
                // knownChannelsFiltered, which the caller computes from this query; nothing is
                // filtered here.
                OutlinedTextField(
                    value = knownChannelQuery.value,
                    onValueChange = {
                        knownChannelQuery.value = it
                        knownChannelDropdownExpanded.value = true
                    },
                    modifier = Modifier
                        .menuAnchor()
                        .fillMaxWidth(),
                    singleLine = true,
                    label = { Text(stringResource(R.string.admin_dealers_channels_known_search)) }
                )
                ExposedDropdownMenu(expanded = knownChannelDropdownExpanded.value, onDismissRequest = { knownChannelDropdownExpanded.value = false }) {
                    // With no matches, one item is shown that only closes the menu, so an open
                    // menu is never blank.
                    if (knownChannelsFiltered.isEmpty()) {
                        DropdownMenuItem(
                            text = { Text(stringResource(R.string.admin_dealers_channels_known_empty)) },
                            onClick = { knownChannelDropdownExpanded.value = false }
                        )
                    } else {
                        // Each entry is labelled "name - jid", and a null name becomes empty,
                        // giving " - jid". Picking an entry copies its JID and name into the link
                        // inputs, writes the same label back into the query and closes the menu.
                        knownChannelsFiltered.forEach { item ->
                            DropdownMenuItem(
                                text = { Text("${item.channelName.orEmpty()} - ${item.channelJid}") },
                                onClick = {
                                    channelJidInput.value = item.channelJid
                                    channelNameInput.value = item.channelName.orEmpty()
                                    knownChannelQuery.value = "${item.channelName.orEmpty()} - ${item.channelJid}"
                                    knownChannelDropdownExpanded.value = false
                                }
                            )
                        }
                    }
                }
            }
            // The selected JID line appears only once a non-blank JID is set. The display is
            // trimmed, but the stored channelJidInput value is not.
            if (channelJidInput.value.isNotBlank()) {
                Text(
                    text = stringResource(R.string.admin_dealers_channels_selected_jid) + " ${channelJidInput.value.trim()}",
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                    style = MaterialTheme.typography.bodySmall
                )
            }
            // The active flag for the channel being linked; it only writes channelIsActiveInput
            // and is separate from the per-card switches above.
            Row(modifier = Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.SpaceBetween, verticalAlignment = Alignment.CenterVertically) {
                Text(stringResource(R.string.admin_dealers_channels_active_label))
                Switch(
                    checked = channelIsActiveInput.value,
                    onCheckedChange = { channelIsActiveInput.value = it },
                    colors = SwitchDefaults.colors(checkedThumbColor = AdminPrimary)
                )
            }
            // Reason text is stored in channelReasonInput only. The patch and remove actions above
            // use the channelReason parameter instead, so they see this text only if the caller
            // passes it back in as that parameter.
            OutlinedTextField(
                value = channelReasonInput.value,
                onValueChange = { channelReasonInput.value = it },
                modifier = Modifier.fillMaxWidth(),
                label = { Text(stringResource(R.string.admin_dealers_channels_reason_optional)) },
                singleLine = true
            )
        }
}
