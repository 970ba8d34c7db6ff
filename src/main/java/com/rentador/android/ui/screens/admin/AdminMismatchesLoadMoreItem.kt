/*
 * Draws the footer of the mismatches list from the AdminMismatchesUiState it is given when
 * constructed. When hasMore is false nothing is emitted. When hasMore is true, a full-width
 * centred box shows either a progress spinner, if isLoading is set, or a text button that calls
 * onLoadMore. Every size goes through scaled or scaledSp with the same scale factor, so the
 * footer's dimensions follow one setting.
 */
package com.rentador.android.ui.screens.admin

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.rentador.android.R
import com.rentador.android.ui.util.scaled
import com.rentador.android.ui.util.scaledSp
import com.rentador.android.ui.viewmodels.AdminMismatchesUiState

/** Footer of the mismatches list: a spinner while loading, otherwise a button that loads the next page. */
internal class AdminMismatchesLoadMoreItem(
    private val state: AdminMismatchesUiState,
    private val scale: Float,
    private val onLoadMore: () -> Unit,
) {
    @Composable
    operator fun invoke(receiver: LazyItemScope) {
        // With no further pages this item draws nothing, so the list ends at its last real
        // mismatch row.
        if (state.hasMore) {
            Box(
                modifier =
                Modifier
                    .fillMaxWidth()
                    .padding(vertical = scaled(8.dp, scale)),
                contentAlignment = Alignment.Center,
            ) {
                // isLoading wins over the button: while it is set the button is not shown, so
                // onLoadMore cannot be tapped again until loading ends.
                if (state.isLoading) {
                    CircularProgressIndicator(
                        modifier = Modifier.size(scaled(32.dp, scale)),
                    )
                } else {
                    // The button takes its text colour from AdminPrimary and forwards taps
                    // straight to onLoadMore without checking state again.
                    TextButton(
                        onClick = onLoadMore,
                        colors =
                        ButtonDefaults.textButtonColors(
                            contentColor = AdminPrimary,
                        ),
                    ) {
                        // The font size and line height both pass through scaledSp with the same
                        // scale factor as the dp sizes above.
                        Text(
                            text = stringResource(R.string.admin_load_more),
                            style =
                            MaterialTheme.typography.labelSmall.copy(
                                fontSize = scaledSp(12.sp, scale),
                                lineHeight = scaledSp(16.sp, scale),
                            ),
                            fontWeight = FontWeight.SemiBold,
                        )
                    }
                }
            }
        }
    }
}
