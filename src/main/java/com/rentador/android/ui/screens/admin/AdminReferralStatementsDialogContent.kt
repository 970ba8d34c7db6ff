/*
 * Builds the body of the statements dialog: a total line, then a spinner, an empty message with a
 * retry button, or one row per statement. Every size goes through scaled with the given scale
 * factor. Tapping a row passes that statement's id to onOpenStatementDetail.
 */
package com.rentador.android.ui.screens.admin

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp

import com.rentador.android.R
import com.rentador.android.ui.util.scaled
import com.rentador.android.ui.viewmodels.AdminReferralUiState

@Composable
internal fun AdminReferralStatementsDialogContent(
    scale: Float,
    state: AdminReferralUiState,
    onRetry: () -> Unit,
    onOpenStatementDetail: (String) -> Unit,
) {
    // Height is capped at 420 dp (before scaling), so a long list scrolls inside the dialog
    // instead of making it taller.
    Column(
        modifier =
            Modifier
                .fillMaxWidth()
                .heightIn(max = scaled(420.dp, scale))
                .verticalScroll(rememberScrollState()),
        verticalArrangement = Arrangement.spacedBy(scaled(10.dp, scale)),
    ) {
        // The total shown comes from statementsTotal, not from the list size, so it can differ
        // from the number of rows below.
        Text(
            text =
                stringResource(
                    R.string.admin_referrals_statements_total,
                    numberFormatter.format(state.statementsTotal),
                ),
            style = MaterialTheme.typography.bodySmall,
            color = MaterialTheme.colorScheme.onSurfaceVariant,
        )
        when {
            // The spinner appears only while loading with no rows. During a reload that already
            // has rows, the rows stay on screen.
            state.isLoading && state.statements.isEmpty() -> {
                CircularProgressIndicator(color = AdminBlue)
            }
            // Reached when the list is empty and no load is running, so retry is offered next to
            // the empty message.
            state.statements.isEmpty() -> {
                Text(
                    text = stringResource(R.string.admin_referrals_statements_empty),
                    style = MaterialTheme.typography.bodyMedium,
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                )
                OutlinedButton(onClick = onRetry) {
                    Text(text = stringResource(R.string.common_retry))
                }
            }
            else -> {
                state.statements
                    .forEach { statement ->
                        val onOpenDetail =
                            remember(onOpenStatementDetail, statement) {
                                { onOpenStatementDetail(statement.id) }
                            }
                        AdminReferralStatementRow(
                            statement = statement,
                            onOpenDetail = onOpenDetail,
                        )
                    }
            }
        }
    }
}
