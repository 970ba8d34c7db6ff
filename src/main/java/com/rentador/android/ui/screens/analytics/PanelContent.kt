/*
 * Shows the message for a report failure code, with a retry button for every code except a denied
 * permission.
 */
package com.rentador.android.ui.screens.analytics

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import com.rentador.android.R

@Composable
internal fun ColumnScope.PanelContent(
    code: String?,
    onRetry: () -> Unit,
) {
    // Matching is exact on the string, and any other value, including null, falls to the generic
    // unavailable message.
    val businessForbidden = when(code){
        "PERMISSION_DENIED" -> R.string.business_forbidden
        "REPORT_NOT_DEPLOYED" -> R.string.business_not_deployed
        "REPORT_RANGE_INVALID" -> R.string.business_range_invalid
        "REPORT_BUSY" -> R.string.business_busy
        else -> R.string.business_unavailable
    }
    Text(stringResource(businessForbidden), style = MaterialTheme.typography.bodyMedium)
    // Only the denied-permission code drops the retry button, so a null code shows both the
    // generic message and retry.
    if(code != "PERMISSION_DENIED") TextButton(onClick = onRetry){ Text(stringResource(R.string.retry)) }
}
