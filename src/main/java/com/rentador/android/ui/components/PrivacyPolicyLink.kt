/*
 * Shows a small underlined text button that opens the privacy policy web page. The stored app
 * language is passed as the lang query parameter. If no activity can handle the view intent, a
 * long toast is shown instead.
 */
package com.rentador.android.ui.components

import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import android.widget.Toast
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextDecoration
import com.rentador.android.R
import com.rentador.android.util.AppLanguageManager

@Composable
fun PrivacyPolicyLink() {
    val context = LocalContext.current
    // The URL is built again on each click, so a language stored after composition is still used.
    TextButton(
        onClick = {
            val language = AppLanguageManager.readStoredLanguage(context)
            val uri = Uri.parse("https://vendor-site.example")
                .buildUpon()
                .appendPath("web")
                .appendPath("privacy.html")
                .appendQueryParameter("lang", language)
                .build()
            try {
                // startActivity throws ActivityNotFoundException when no installed app handles
                // ACTION_VIEW for this URI.
                context.startActivity(Intent(Intent.ACTION_VIEW, uri))
            } catch (_: ActivityNotFoundException) {
                Toast.makeText(context, R.string.privacy_browser_unavailable, Toast.LENGTH_LONG).show()
            }
        },
    ) {
        Text(
            text = stringResource(R.string.privacy_link),
            style = MaterialTheme.typography.labelSmall.copy(textDecoration = TextDecoration.Underline),
        )
    }
}
