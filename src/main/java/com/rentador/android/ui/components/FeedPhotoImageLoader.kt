/*
 * Picks the Compose image loader: the application's feed photo loader, or Coil's default when the
 * app context is another type.
 */
package com.rentador.android.ui.components

import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.ui.platform.LocalContext
import coil.Coil
import coil.ImageLoader
import com.rentador.android.WatchSourceApplication

@Composable
fun rememberFeedPhotoLoader(): ImageLoader =
    LocalContext.current.let { context ->
        val application = context.applicationContext
        if (application is WatchSourceApplication) {
            // Collecting as state recomposes callers whenever a new loader is emitted.
            application.feedPhotoLoader.loader.collectAsState().value
        } else {
            Coil.imageLoader(context)
        }
    }
