/*
 * Holds the app's fixed palette as opaque ARGB literals, with background, border and text sets for
 * the info, success, warning, danger and neutral states, plus alias names that point at the base
 * colors. The theme builds its color scheme from the aliases, so changing a base color reaches
 * every alias that names it.
 */
@file:JvmName("ColorKt")

package com.rentador.android.ui.theme

import androidx.compose.ui.graphics.Color

val AppBackground = Color(0xFFFFFFFF)
val AppSurface = Color(0xFFFFFFFF)
val AppLine = Color(0xFFD5DAE0)

val AppText = Color(0xFF141A22)
val appMuted = Color(0xFF5E6875)
val AppPrimaryDark = Color(0xFF0F2742)
val AppPrimarySoft = Color(0xFFE8EEF5)
val AppAction = Color(0xFF1E4E8C)
val AppSuccess = Color(0xFF1C8A63)
val AppDanger = Color(0xFFB63A32)
val AppWarning = Color(0xFF8E631D)
val AppWhite = Color(0xFFFFFFFF)

/**
 * Names AppPrimarySoft rather than copying it, so it follows changes to that color, as
 * statusWarningText does with AppWarning.
 */
val statusInfoBg = AppPrimarySoft
val statusInfoBorder = Color(0xFFC6D5E7)
val statusInfoText = Color(0xFF1A3A63)

val StatusSuccessBg = Color(0xFFE8F5F0)
val StatusSuccessText = Color(0xFF196E50)

val statusWarningBg = Color(0xFFFFF6E8)
val statusWarningBorder = Color(0xFFE7D2AF)
val statusWarningText = AppWarning

val statusDangerBg = Color(0xFFFAECEA)
val statusDangerBorder = Color(0xFFE8BDB8)
/**
 * This is its own literal equal to AppDanger, so changing AppDanger does not update it.
 * StatusNeutralText and appMuted work the same way.
 */
val statusDangerText = Color(0xFFB63A32)

val StatusNeutralBg = Color(0xFFF3F6F9)
val StatusNeutralText = Color(0xFF5E6875)

/**
 * Top-level properties initialize in file order, so these aliases must stay below the colors they
 * name; Accent reaches AppPrimaryDark through espresso.
 */
val espresso = AppPrimaryDark
val Ink = AppText
val Accent = espresso
val action = AppAction
val success = AppSuccess
val danger = AppDanger
val SurfaceBase = AppBackground
val SurfaceElevated = AppSurface
val Stroke = AppLine
val MutedText = appMuted
