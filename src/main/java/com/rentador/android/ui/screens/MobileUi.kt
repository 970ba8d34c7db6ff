/*
 * Defines the main screen's colours and its small shared building blocks: a panel card, an
 * outlined secondary button, a filled primary button with an optional spinner, and an inline error
 * box. Every colour comes from the theme palette, either directly or through MobileUi, so a change
 * to the palette reaches all of them. A 12dp corner shape is used for cards, and an 8dp one is
 * shared by the buttons and the error box.
 */
package com.rentador.android.ui.screens

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.rentador.android.ui.theme.AppLine
import com.rentador.android.ui.theme.AppPrimarySoft
import com.rentador.android.ui.theme.AppSurface
import com.rentador.android.ui.theme.AppText
import com.rentador.android.ui.theme.AppWarning
import com.rentador.android.ui.theme.action
import com.rentador.android.ui.theme.appMuted
import com.rentador.android.ui.theme.statusDangerBg
import com.rentador.android.ui.theme.statusDangerBorder
import com.rentador.android.ui.theme.statusDangerText
import com.rentador.android.ui.theme.success as themeSuccess

/**
 * The main screen's colours, taken from the app palette.
 */
internal object MobileUi {
    val panel: Color = AppSurface
    val lilacStrong: Color = action
    val cardSoft: Color = AppPrimarySoft
    val text: Color = AppText
    val textMuted: Color = appMuted
    /**
     * The faint text colour is the muted colour at 70% opacity. The bottom bar uses it for
     * unselected tabs.
     */
    val textFaint: Color = appMuted.copy(alpha = 0.7f)
    val warning: Color = AppWarning
    /**
     * The import alias themeSuccess avoids a clash with this object's own property named success.
     */
    val success: Color = themeSuccess
}

/**
 * The card and button shapes are created once at file level and reused, rather than rebuilt on
 * every composition.
 */
private val MobileCardShape = RoundedCornerShape(12.dp)
private val MobileButtonShape = RoundedCornerShape(8.dp)

/**
 * A bordered panel card that stacks its content in a column.
 */
@Composable
internal fun GlassCard(content: @Composable ColumnScope.() -> Unit) {
    // The card fills the available width, draws a 1dp border in AppLine, and pads its column by
    // 16dp on every side.
    Surface(
        modifier = Modifier.fillMaxWidth(),
        shape = MobileCardShape,
        color = MobileUi.panel,
        border = BorderStroke(1.dp, AppLine)
    ) {
        Column(modifier = Modifier.padding(16.dp), content = content)
    }
}

/**
 * The secondary action: an outlined button with the given text.
 */
@Composable
internal fun GlossyButton(text: String, onClick: () -> Unit, modifier: Modifier = Modifier) {
    // The button is at least 44dp tall, with a 1dp border and text in the accent colour, so it
    // reads as a secondary action beside ShimmerButton.
    OutlinedButton(
        onClick = onClick,
        modifier = modifier.heightIn(min = 44.dp),
        shape = MobileButtonShape,
        border = BorderStroke(1.dp, MobileUi.lilacStrong),
        colors = ButtonDefaults.outlinedButtonColors(contentColor = MobileUi.lilacStrong)
    ) {
        Text(text = text, fontWeight = FontWeight.SemiBold)
    }
}

/**
 * The primary action. With showLoader a spinner in loaderTint stands before the text.
 */
@Composable
internal fun ShimmerButton(
    text: String,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
    enabled: Boolean = true,
    showLoader: Boolean = false,
    loaderTint: Color = MobileUi.lilacStrong,
) {
    // Only the enabled colours are set here, so a disabled button uses the Material default
    // disabled colours.
    Button(
        onClick = onClick,
        modifier = modifier.heightIn(min = 44.dp),
        enabled = enabled,
        shape = MobileButtonShape,
        colors = ButtonDefaults.buttonColors(containerColor = MobileUi.cardSoft, contentColor = MobileUi.lilacStrong)
    ) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            // showLoader only draws the 16dp spinner and an 8dp gap. It does not disable the
            // button, so callers who want taps blocked while loading must also pass enabled =
            // false.
            if (showLoader) {
                CircularProgressIndicator(modifier = Modifier.size(16.dp), color = loaderTint, strokeWidth = 2.dp)
                Spacer(modifier = Modifier.width(8.dp))
            }
            Text(text = text, fontWeight = FontWeight.SemiBold)
        }
    }
}

/**
 * An error message in a danger-tinted box.
 */
@Composable
internal fun InlineError(message: String) {
    // The error box uses the buttons' 8dp corner shape and the danger background and border
    // colours, and it fills the full width so it lines up with cards.
    Surface(
        modifier = Modifier.fillMaxWidth(),
        shape = MobileButtonShape,
        color = statusDangerBg,
        border = BorderStroke(1.dp, statusDangerBorder)
    ) {
        Row(
            modifier = Modifier.padding(12.dp),
            horizontalArrangement = Arrangement.Start
        ) {
            Text(text = message, color = statusDangerText)
        }
    }
}
