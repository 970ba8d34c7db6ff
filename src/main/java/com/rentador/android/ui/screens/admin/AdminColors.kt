package com.rentador.android.ui.screens.admin

import androidx.compose.ui.graphics.Color
import com.rentador.android.ui.theme.AppAction
import com.rentador.android.ui.theme.AppWarning
import com.rentador.android.ui.theme.danger
import com.rentador.android.ui.theme.espresso
import com.rentador.android.ui.theme.success

/**
 * The admin screens' accent colours, taken from the app palette so the tabs match the rest of the
 * app.
 */
internal val AdminPrimary: Color get() = espresso
internal val AdminGreen: Color get() = success
internal val AdminRed: Color get() = danger
internal val AdminBlue: Color get() = AppAction
internal val AdminOrange: Color get() = AppWarning
