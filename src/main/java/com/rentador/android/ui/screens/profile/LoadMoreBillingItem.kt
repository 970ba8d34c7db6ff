/*
 * Draws a full-width outlined button that calls the load-more callback. The button's enabled flag
 * comes from the loading flag passed in at construction, so a new instance is needed to reflect a
 * change.
 */
package com.rentador.android.ui.screens.profile

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import com.rentador.android.R

internal class LoadMoreBillingItem(
    private val billingHistoryLoading: Boolean,
    private val onLoadMoreBillingHistory: () -> Unit,
) {
    @Composable
    operator fun invoke(scope: LazyItemScope) {
        OutlinedButton(
            onClick = onLoadMoreBillingHistory,
            enabled = !billingHistoryLoading,
            modifier = Modifier
                .fillMaxWidth()
                .heightIn(min = 48.dp),
            shape = RoundedCornerShape(8.dp),
        ) {
            // The label is kept to one line, and longer text is cut with an ellipsis rather than
            // making the button taller.
            Text(
                text = stringResource(R.string.profile_screen_loadmore),
                maxLines = 1,
                overflow = TextOverflow.Ellipsis,
            )
        }
    }
}
