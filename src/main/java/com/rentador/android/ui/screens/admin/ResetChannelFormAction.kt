/*
 * Resets the channel form to its defaults for one dealer registration and then asks for that
 * registration's channels and the known channels. It is shaped as a () -> Unit, so it can be
 * passed directly as a click handler.
 */
package com.rentador.android.ui.screens.admin

import androidx.compose.runtime.MutableState
import com.rentador.android.data.model.DealerRegistrationItem

internal class ResetChannelFormAction(
    private val item: DealerRegistrationItem,
    private val onLoadChannels: (String) -> Unit,
    private val onLoadKnownChannels: () -> Unit,
    private val channelTarget: MutableState<DealerRegistrationItem?>,
    private val channelJidInput: MutableState<String>,
    private val channelNameInput: MutableState<String>,
    private val knownChannelQuery: MutableState<String>,
    private val knownChannelDropdownExpanded: MutableState<Boolean>,
    private val channelIsActiveInput: MutableState<Boolean>,
    private val channelReasonInput: MutableState<String>,
) : () -> Unit {
    override fun invoke() {
        // Setting the target and clearing the other inputs stops values typed for an earlier item
        // from carrying over. The active flag defaults to true, and the reason gets a preset text.
        channelTarget.value = item
        channelJidInput.value = ""
        channelNameInput.value = ""
        knownChannelQuery.value = ""
        knownChannelDropdownExpanded.value = false
        channelIsActiveInput.value = true
        channelReasonInput.value = "admin channel update"
        onLoadChannels(item.id)
        onLoadKnownChannels()
    }
}
