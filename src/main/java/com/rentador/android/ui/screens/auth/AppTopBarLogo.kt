/*
 * Draws the app logo at a square size chosen by the caller; ContentScale.Fit scales the image to
 * fit inside that box while keeping its aspect ratio. headerLogo is the fixed 60 dp use of it for
 * the sign-in header.
 */
package com.rentador.android.ui.screens.auth

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.size
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import com.rentador.android.R

/**
 * The app logo at the given size.
 */
@Composable
internal fun AppTopBarLogo(size: Dp) {
    Image(
        painter = painterResource(id = R.drawable.app_logo),
        contentDescription = "WatchSource",
        modifier = Modifier.size(size),
        contentScale = ContentScale.Fit
    )
}

/**
 * The logo in the sign-in header.
 */
@Composable
internal fun headerLogo() {
    AppTopBarLogo(size = 60.dp)
}
