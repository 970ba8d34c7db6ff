/*
 * Renders a dealer's application status card from a nullable profile, showing a pending or
 * rejected title, the company name, the rejection reason and any caller-supplied error. When a
 * rejected application has a revision and a resubmit callback, the user picks a replacement
 * license file through the system document picker. The file is read on the IO dispatcher and then
 * sent with the revision through onResubmit. The replacementFile, pickError and busy state is
 * keyed to the revision. While either coroutine runs, busy disables picking, resubmitting and
 * refreshing.
 */
package com.rentador.android.ui.screens.auth

import android.net.Uri
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.rentador.android.R
import com.rentador.android.data.model.DealerProfile
import com.rentador.android.data.network.DealerLicenseFileRequest
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * The status of a dealer's license application. A rejected application can be re-submitted
 * in place with a replacement license file.
 */
@Composable
fun DealerApplicationStatus(
    profile: DealerProfile?,
    refreshing: Boolean,
    error: String?,
    onRefresh: () -> Unit,
    onResubmit: (suspend (applicationRevision: String, replacementFile: DealerLicenseFileRequest) -> String?)?
) {
    val statusRaw = profile?.verificationStatus
    // Only the exact string "rejected" counts as rejected; a null profile, a null status or any
    // other value takes the pending branch everywhere below.
    val isRejected = statusRaw == "rejected"
    val rejectionReason = profile?.rejectionReason
    val applicationRevision = profile?.applicationRevision
    val companyName = profile?.companyName
    // Coroutines launched from this scope are cancelled when the composable leaves composition, so
    // a pick or resubmit in flight stops with it.
    val scope = rememberCoroutineScope()
    val context = LocalContext.current

    // Reset all per-application state whenever the application revision changes.
    var replacementFile by remember(applicationRevision) { mutableStateOf<DealerLicenseFileRequest?>(null) }
    var pickError by remember(applicationRevision) { mutableStateOf<String?>(null) }
    var busy by remember(applicationRevision) { mutableStateOf(false) }

    // A null uri means the picker was dismissed, so the current choice is kept. Otherwise any
    // exception from readDealerLicenseFile is caught by runCatching and becomes null. That null
    // replaces any earlier chosen file and shows the file error message.
    val pickLicenseFile = rememberLauncherForActivityResult(
        ActivityResultContracts.OpenDocument()
    ) { uri: Uri? ->
        if (uri == null) return@rememberLauncherForActivityResult
        scope.launch {
            busy = true
            try {
                replacementFile = withContext(Dispatchers.IO) {
                    runCatching { readDealerLicenseFile(context, uri) }.getOrNull()
                }
                pickError = if (replacementFile == null) {
                    context.getString(R.string.dealer_registration_file_error)
                } else {
                    null
                }
            } finally {
                busy = false
            }
        }
    }

    Column(
        modifier = Modifier.fillMaxWidth(),
        verticalArrangement = Arrangement.spacedBy(8.dp)
    ) {
        Text(
            text = if (isRejected) {
                stringResource(R.string.application_rejected_title)
            } else {
                stringResource(R.string.application_pending_title)
            },
            style = MaterialTheme.typography.titleMedium,
            fontWeight = FontWeight.SemiBold
        )
        if (!companyName.isNullOrBlank()) {
            Text(
                text = companyName,
                style = MaterialTheme.typography.bodySmall
            )
        }
        if (!isRejected) {
            Text(
                text = stringResource(R.string.application_pending_description),
                style = MaterialTheme.typography.bodyMedium,
                color = MaterialTheme.colorScheme.onSurfaceVariant
            )
        }
        if (isRejected && !rejectionReason.isNullOrBlank()) {
            Text(text = rejectionReason, style = MaterialTheme.typography.bodyMedium)
        }
        error?.let {
            Text(text = it, color = MaterialTheme.colorScheme.error)
        }

        // All three conditions are required to offer resubmission. The non-null checks also let
        // applicationRevision and onResubmit be used without null handling in the click lambda
        // below.
        if (isRejected && !applicationRevision.isNullOrBlank() && onResubmit != null) {
            // The picker is limited to PDF, JPEG and PNG documents through the MIME type array
            // passed to launch.
            OutlinedButton(
                onClick = {
                    pickLicenseFile.launch(arrayOf("application/pdf", "image/jpeg", "image/png"))
                },
                modifier = Modifier
                    .fillMaxWidth()
                    .heightIn(min = 48.dp),
                enabled = !busy
            ) {
                // Shows the chosen file's name once one has been picked.
                Text(
                    text = replacementFile?.fileName
                        ?: stringResource(R.string.dealer_registration_upload_button),
                    maxLines = 1
                )
            }
            // This shows both read failures from the picker and error messages returned by
            // onResubmit, since both write pickError.
            pickError?.let {
                Text(text = it, color = MaterialTheme.colorScheme.error)
            }
            Button(
                onClick = {
                    val file = replacementFile
                    if (file != null) {
                        // The file is copied into a local before launching, so the request uses
                        // the file chosen at click time even if replacementFile changes later.
                        scope.launch {
                            busy = true
                            try {
                                // onResubmit returns null on success or an error message
                                // otherwise. For example, a returned "Upload failed" is shown
                                // under the picker and the file is kept for a retry. A null result
                                // clears the file, which disables this button until a new pick.
                                pickError = onResubmit(applicationRevision, file)
                                if (pickError == null) {
                                    replacementFile = null
                                }
                            } finally {
                                busy = false
                            }
                        }
                    }
                },
                modifier = Modifier
                    .fillMaxWidth()
                    .heightIn(min = 48.dp),
                enabled = !busy && replacementFile != null
            ) {
                Text(text = stringResource(R.string.application_resubmit))
            }
        }

        // A rejected application shows refresh as a secondary outlined button. A pending one shows
        // it as the primary button with a progress indicator.
        if (isRejected) {
            OutlinedButton(
                onClick = onRefresh,
                modifier = Modifier
                    .fillMaxWidth()
                    .heightIn(min = 48.dp),
                enabled = !refreshing && !busy
            ) {
                Text(text = stringResource(R.string.application_refresh))
            }
        } else {
            Button(
                onClick = onRefresh,
                modifier = Modifier
                    .fillMaxWidth()
                    .heightIn(min = 48.dp),
                enabled = !refreshing && !busy,
                shape = RoundedCornerShape(8.dp)
            ) {
                // While refreshing, the spinner replaces the label, and the button is also
                // disabled through its enabled flag.
                if (refreshing) {
                    CircularProgressIndicator(
                        modifier = Modifier.size(18.dp),
                        strokeWidth = 2.dp,
                        color = MaterialTheme.colorScheme.onPrimary
                    )
                } else {
                    Text(text = stringResource(R.string.application_check_status))
                }
            }
        }
    }
}
