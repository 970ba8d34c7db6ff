/*
 * Draws a 48dp tap target holding a 32dp espresso circle with the given initials in bold white,
 * plus a 10dp success-colored dot with a white ring in the circle's bottom-end corner. The
 * initials' text style depends on the current screen width, and the whole target is clickable only
 * when onClick is provided.
 */
package com.rentador.android.ui.components

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

import com.rentador.android.ui.theme.espresso
import com.rentador.android.ui.theme.success

@Composable
fun UserVipHeader(
    initials: String,
    modifier: Modifier = Modifier,
    onClick: (() -> Unit)? = null,
) {
    // The check is strictly less than 390, so a 360dp-wide screen gets labelMedium and a
    // 390dp-wide screen gets labelLarge.
    val screenWidthDp = LocalConfiguration.current.screenWidthDp
    // Narrow screens get the smaller label style for the initials
    val initialsTextStyle = if (screenWidthDp < 390) MaterialTheme.typography.labelMedium else MaterialTheme.typography.labelLarge

    // When onClick is null, an empty Modifier is chained instead of clickable, so the row gets no
    // click handling or ripple.
    Row(
        modifier = modifier
            .size(48.dp)
            .then(if (onClick != null) Modifier.clickable(onClick = onClick) else Modifier),
        horizontalArrangement = Arrangement.Center,
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // BottomEnd alignment pins the later, smaller dot child to the circle's corner, and it
        // draws on top because it is declared second.
        Box(contentAlignment = Alignment.BottomEnd) {
            Box(
                modifier = Modifier
                    .size(32.dp)
                    .clip(CircleShape)
                    .background(espresso),
                contentAlignment = Alignment.Center,
            ) {
                Text(
                    text = initials,
                    color = Color.White,
                    fontWeight = FontWeight.Bold,
                    style = initialsTextStyle,
                )
            }

            // Status dot in the bottom-end corner
            Box(
                modifier = Modifier
                    .size(10.dp)
                    .clip(CircleShape)
                    .background(success)
                    .border(2.dp, Color.White, CircleShape),
                contentAlignment = Alignment.Center,
            ) {}
        }
    }
}
