/*
 * Draws the rate-limit section of an admin stats card: a title followed by one AdminRateLimitRow
 * for OpenAI and one for Gemini. Each row is fed from the matching entry in stats.rateLimits.
 * Padding, spacing and the title font size pass through scaled with the same values the queue card
 * uses.
 */
package com.rentador.android.ui.screens.admin

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

import com.rentador.android.R
import com.rentador.android.data.model.StatsResponse
import com.rentador.android.ui.util.scaled

internal class AdminRateLimitCardContent(
    private val scale: Float,
    private val stats: StatsResponse,
) {
    @Composable
    operator fun invoke(scope: ColumnScope) {
        // These null-safe lookups let a missing rateLimits block or a missing provider entry fall
        // through to the defaults below instead of failing.
        val rateLimits = stats.rateLimits
        val openai = rateLimits?.openai
        val gemini = rateLimits?.gemini
        Column(
            modifier = Modifier.padding(16.dp.scaled(scale)),
            verticalArrangement = Arrangement.spacedBy(12.dp.scaled(scale)),
        ) {
            Text(
                text = stringResource(R.string.admin_rate_limits),
                style = MaterialTheme.typography.titleMedium.copy(
                    fontSize = MaterialTheme.typography.titleMedium.fontSize.scaled(scale),
                ),
                fontWeight = FontWeight.SemiBold,
            )
            // The provider labels are literal names, not string resources, so they stay the same
            // in every locale.
            AdminRateLimitRow(
                label = "OpenAI",
                requestCount = openai?.requestCount ?: 0,
                isBlocked = openai?.isBlocked == true,
            )
            AdminRateLimitRow(
                label = "Gemini",
                requestCount = gemini?.requestCount ?: 0,
                isBlocked = gemini?.isBlocked == true,
            )
        }
    }
}
