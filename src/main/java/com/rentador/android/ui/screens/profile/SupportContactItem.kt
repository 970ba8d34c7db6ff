/*
 * Renders the support contact item: a small muted subtitle, then a row with two equal-width
 * outlined buttons. One button opens an email to the support address and the other opens the
 * support WhatsApp URL externally, both through helpers that receive the Context held by this
 * instance. Each button is enabled only when its target string is not blank. Its accessibility
 * description is set from the same label resource it displays.
 */
package com.rentador.android.ui.screens.profile

import android.content.Context
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.unit.dp
import com.rentador.android.R

/**
 * The email and WhatsApp values are used exactly as passed in. An empty or whitespace-only value
 * disables the matching button instead of hiding it, so the row always lays out both halves.
 */
internal class SupportContactItem(
    private val supportEmail: String,
    private val context: Context,
    private val supportWhatsAppUrl: String,
) {
    /**
     * String resources and theme typography and colors are read during composition, so a locale or
     * theme change redraws this item with the new text and styling.
     */
    @Composable
    operator fun invoke(item: LazyItemScope) {
        // The Column puts 8dp between the subtitle and the button row, and the Row puts 8dp
        // between the buttons. weight(1f) on each button splits the row width evenly, and
        // heightIn(min = 48.dp) keeps each button at least 48dp tall even when its label is short.
        // The email click handler checks blankness itself and returns Unit without calling
        // openEmail when the address is blank. The WhatsApp handler has no such check and depends
        // on enabled to block clicks.
        Column(
            modifier = Modifier.fillMaxWidth().padding(0.dp),
            horizontalAlignment = Alignment.Start,
            verticalArrangement = Arrangement.spacedBy(8.dp),
            content = {
                val subtitle = stringResource(R.string.profile_support_subtitle)
                val style = MaterialTheme.typography.bodySmall
                val color = MaterialTheme.colorScheme.onSurfaceVariant
                Text(
                    text = subtitle,
                    color = color,
                    style = style,
                )
                val emailButtonLabel = stringResource(R.string.profile_support_email_button)
                val whatsAppButtonLabel = stringResource(R.string.profile_support_whatsapp_button)
                Row(
                    modifier = Modifier.fillMaxWidth(),
                    horizontalArrangement = Arrangement.spacedBy(8.dp),
                    verticalAlignment = Alignment.Top,
                    content = {
                        val isEmailAvailable = supportEmail.isNotBlank()
                        OutlinedButton(
                            onClick = { if (supportEmail.isBlank()) Unit else openEmail(context, supportEmail) },
                            modifier = Modifier
                                .weight(1f)
                                .heightIn(min = 48.dp)
                                .semantics { contentDescription = emailButtonLabel },
                            enabled = isEmailAvailable,
                            shape = RoundedCornerShape(8.dp),
                            contentPadding = PaddingValues(horizontal = 8.dp, vertical = 8.dp),
                            content = {
                                Text(stringResource(R.string.profile_support_email_button))
                            },
                        )
                        val isWhatsAppAvailable = supportWhatsAppUrl.isNotBlank()
                        OutlinedButton(
                            onClick = { openExternalUrl(context, supportWhatsAppUrl) },
                            modifier = Modifier
                                .weight(1f)
                                .heightIn(min = 48.dp)
                                .semantics { contentDescription = whatsAppButtonLabel },
                            enabled = isWhatsAppAvailable,
                            shape = RoundedCornerShape(8.dp),
                            contentPadding = PaddingValues(horizontal = 8.dp, vertical = 8.dp),
                            content = {
                                Text(stringResource(R.string.profile_support_whatsapp_button))
                            },
                        )
                    },
                )
            },
        )
    }
}
