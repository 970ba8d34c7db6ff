/*
 * Draws the scrolling body of the announcement editor dialog from a fixed
 * AdminAnnouncementsUiState and form fields owned by the caller. Status banners come first, then
 * one card for the message text and one for delivery targeting, then a recipient preview summary
 * when one exists. The MutableState holders are passed straight to the field composables, so edits
 * land in the caller's state. The two callbacks let banners and delivery fields clear status or
 * preview data upstream.
 */
package com.rentador.android.ui.screens.admin

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.rentador.android.data.model.NotificationCampaignStats
import com.rentador.android.ui.theme.danger
import com.rentador.android.ui.theme.success
import com.rentador.android.ui.util.scaled
import com.rentador.android.ui.viewmodels.AdminAnnouncementsUiState

/**
 * The state is a snapshot taken at construction, and invoke reads only that value, so showing
 * newer state takes a new instance.
 */
class AnnouncementEditorDialogContent(
    private val scale: Float,
    private val state: AdminAnnouncementsUiState,
    private val onClearStatus: () -> Unit,
    private val onClearPreview: () -> Unit,
    private val title: MutableState<String>,
    private val body: MutableState<String>,
    private val deepLink: MutableState<String>,
    private val selectedSegments: MutableState<List<String>>,
    private val deliveryMode: MutableState<String>,
) {
    /**
     * innerPadding comes from the enclosing scaffold and is applied outside the scroll area.
     */
    @Composable
    operator fun invoke(innerPadding: PaddingValues) {
        // Modifier order matters here. Padding placed before verticalScroll keeps the scaffold
        // insets fixed, while the 16dp padding placed after it pads the scrolled content and
        // scrolls with it.
        Column(
            modifier = Modifier
                .fillMaxSize()
                .background(MaterialTheme.colorScheme.surface)
                .padding(
                    innerPadding,
                )
                .verticalScroll(
                    rememberScrollState(),
                )
                .padding(
                    16.dp.scaled(scale),
                ),
            verticalArrangement = Arrangement.spacedBy(
                14.dp.scaled(scale),
            ),
        ) {
            // At most one form banner shows. If formError and formSuccessMessage are both set,
            // only the error appears, and either banner clears through onClearStatus.
            when {
                state.formError != null -> {
                    AdminAnnouncementsBanner(
                        state.formError,
                        danger.copy(
                            alpha = 0.12f,
                        ),
                        danger,
                        onClearStatus,
                    )
                }

                state.formSuccessMessage != null -> {
                    AdminAnnouncementsBanner(
                        state.formSuccessMessage,
                        success.copy(
                            alpha = 0.12f,
                        ),
                        success,
                        onClearStatus,
                    )
                }
            }

            // This check is separate from the form banner, so two banners can show at once. This
            // one clears through onClearPreview instead of onClearStatus.
            if (state.previewError != null) {
                AdminAnnouncementsBanner(
                    state.previewError,
                    danger.copy(
                        alpha = 0.12f,
                    ),
                    danger,
                    onClearPreview,
                )
            }

            Card(
                modifier = Modifier.fillMaxWidth(),
                colors = CardDefaults.cardColors(
                    containerColor = MaterialTheme.colorScheme.surface,
                ),
            ) {
                AnnouncementFormFields(
                    scale = scale,
                    title = title,
                    body = body,
                    deepLink = deepLink,
                )
            }

            Card(
                modifier = Modifier.fillMaxWidth(),
                colors = CardDefaults.cardColors(
                    containerColor = MaterialTheme.colorScheme.surface,
                ),
            ) {
                // Unlike the text fields, the delivery fields are handed onClearPreview, alongside
                // the segment and delivery mode holders.
                AnnouncementDeliveryFields(
                    scale = scale,
                    selectedSegments = selectedSegments,
                    onClearPreview = onClearPreview,
                    deliveryMode = deliveryMode,
                )
            }

            // The summary is skipped entirely without a preview. The local val gives one non-null
            // reference for both the summary and the stats built from it.
            if (state.preview != null) {
                val preview = state.preview
                // Stats built from the preview's recipient counts; the rest stay at their defaults
                CampaignPreviewSummary(
                    preview = preview,
                    stats = NotificationCampaignStats(
                        totalRecipients = preview.totalRecipients,
                        pushCapableRecipients = preview.pushCapableRecipients,
                        inboxOnlyRecipients = preview.inboxOnlyRecipients,
                    ),
                )
            }

            // The trailing spacer adds scale-adjusted empty room below the last card at the end of
            // the scrolled content.
            Spacer(
                modifier = Modifier.height(
                    72.dp.scaled(
                        scale,
                    ),
                ),
            )
        }
    }
}
