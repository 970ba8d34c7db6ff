/*
 * Builds the app's Material 3 theme from a fixed light color scheme, a rounded shape scale and a
 * typography value from the same package. WatchSourceTheme hands all three to MaterialTheme for
 * its content. Outside edit mode it also sets the system bar colors and icon appearance from the
 * scheme's surface color. No dark scheme exists, so every screen gets the light palette.
 */
@file:JvmName("ThemeKt")

package com.rentador.android.ui.theme

import android.app.Activity
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Shapes
import androidx.compose.material3.lightColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.SideEffect
import androidx.compose.ui.graphics.toArgb
import androidx.compose.ui.platform.LocalView
import androidx.compose.ui.unit.dp
import androidx.core.view.WindowCompat

/**
 * Accent fills both primary and secondary. Roles not set here keep the lightColorScheme defaults,
 * and surfaceVariant is a literal outside the palette.
 */
private val LightColorScheme = lightColorScheme(
    primary = Accent,
    onPrimary = AppWhite,
    secondary = Accent,
    onSecondary = AppWhite,
    tertiary = success,
    background = SurfaceBase,
    surface = SurfaceElevated,
    onSurface = Ink,
    surfaceVariant = androidx.compose.ui.graphics.Color(0xFFF4F6F9),
    onSurfaceVariant = MutedText,
    error = danger,
    onError = AppWhite,
    outline = Stroke
)

/**
 * Corner radii grow by size step from 6 to 16 dp.
 */
private val AppShapes = Shapes(
    extraSmall = RoundedCornerShape(6.dp),
    small = RoundedCornerShape(8.dp),
    medium = RoundedCornerShape(10.dp),
    large = RoundedCornerShape(12.dp),
    extraLarge = RoundedCornerShape(16.dp)
)

@Composable
fun WatchSourceTheme(
    content: @Composable () -> Unit
) {
    val colorScheme = LightColorScheme

    val view = LocalView.current
    // Edit mode skips the window changes; elsewhere the view's context must be an Activity, or the
    // cast below throws.
    if (!view.isInEditMode) {
        // SideEffect runs after every successful composition, so the bar settings are applied
        // again on each recomposition.
        SideEffect {
            val window = (view.context as Activity).window
            // The status bar takes the surface color, and the light-appearance flags ask for dark
            // bar icons so they stay visible on it.
            window.statusBarColor = colorScheme.surface.toArgb()
            WindowCompat.getInsetsController(window, view).isAppearanceLightStatusBars = true
            WindowCompat.getInsetsController(window, view).isAppearanceLightNavigationBars = true
        }
    }

    MaterialTheme(
        colorScheme = colorScheme,
        shapes = AppShapes,
        typography = typography,
        content = content
    )
}
