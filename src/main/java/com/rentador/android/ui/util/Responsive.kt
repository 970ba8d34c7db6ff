/*
 * Scales text and spacing down on narrow screens by a factor chosen from the screen width.
 */
package com.rentador.android.ui.util

import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.TextUnit
import androidx.compose.ui.unit.sp

/**
 * The factor is recomputed only when the width changes. For example, 390dp falls in the 360 band,
 * giving 0.90, so 16.sp becomes 14.4sp.
 */
@Composable
fun rememberCompactScale(): Float {
    val screenWidthDp = LocalConfiguration.current.screenWidthDp
    return remember(screenWidthDp) {
        when {
            screenWidthDp >= 600 -> 1.0f
            screenWidthDp >= 480 -> 0.96f
            screenWidthDp >= 400 -> 0.93f
            screenWidthDp >= 360 -> 0.90f
            else -> 0.86f
        }
    }
}

/**
 * Unspecified is returned unchanged because it has no value to multiply.
 */
fun TextUnit.scaled(scale: Float): TextUnit =
    if (this == TextUnit.Unspecified) this else (value * scale).sp

fun Dp.scaled(scale: Float): Dp = this * scale

@JvmName("scaledDp")
fun scaled(value: Dp, scale: Float): Dp = value.scaled(scale)

@JvmName("scaledText")
fun scaled(value: TextUnit, scale: Float): TextUnit = value.scaled(scale)

fun scaledSp(value: TextUnit, scale: Float): TextUnit = value.scaled(scale)
