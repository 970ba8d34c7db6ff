/*
 * Series colours of the admin analytics charts. Blue, green and red follow the app's action,
 * success and danger colours; orange and purple are the chart's own.
 */
package com.rentador.android.ui.screens.analytics

import androidx.compose.ui.graphics.Color
import com.rentador.android.ui.theme.action
import com.rentador.android.ui.theme.danger
import com.rentador.android.ui.theme.success

val AnalyticsBlue = action
val AnalyticsGreen = success
val AnalyticsRed = danger
val AnalyticsOrange = Color(0xFFD9822B)
val AnalyticsPurple = Color(0xFF6E4BA3)
