/*
 * Displays the privacy page from the API base URL, in the stored app language, inside a WebView
 * with a centered spinner while it loads. isLoading clears when the page finishes. hasError is set
 * by main-frame network or HTTP failures and swaps the WebView for an empty state whose action
 * bumps reloadKey. A new key makes Compose stop and destroy the old WebView and build a fresh one
 * that loads again. Links away from the privacy page open in another app.
 */
package com.rentador.android.ui.screens.profile

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebResourceResponse
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.runtime.Composable
import androidx.compose.runtime.key
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.viewinterop.AndroidView
import com.rentador.android.R
import com.rentador.android.data.network.ApiConfig
import com.rentador.android.util.AppLanguageManager

@Composable
fun ProfilePrivacyDocument(
    modifier: Modifier = Modifier,
) {
    val context = LocalContext.current
    // The URL is BASE_URL plus the path segments web/privacy.html and the lang and embed query
    // parameters. Because it is keyed on context, a change to the stored language while this stays
    // composed does not rebuild it.
    val privacyUrl = remember(context) {
        Uri.parse(ApiConfig.BASE_URL)
            .buildUpon()
            .appendPath("web")
            .appendPath("privacy.html")
            .appendQueryParameter(
                "lang",
                AppLanguageManager.readStoredLanguage(context),
            )
            .appendQueryParameter("embed", "profile")
            .build()
    }
    val hasError = remember { mutableStateOf(false) }
    val isLoading = remember { mutableStateOf(true) }
    val reloadKey = remember { mutableIntStateOf(0) }

    Box(
        modifier = modifier,
    ) {
        if (hasError.value) {
            // The retry action resets both flags before bumping the key, so the spinner shows over
            // the new WebView until its page finishes.
            ProfileEmptyState(
                title = stringResource(R.string.profile_screen_loaderror),
                body = stringResource(R.string.profile_screen_errorbody),
                onAction = {
                    hasError.value = false
                    isLoading.value = true
                    reloadKey.intValue += 1
                },
            )
        } else {
            // A new key value disposes this AndroidView, which runs onRelease on the old WebView,
            // and calls factory again.
            key(reloadKey.intValue) {
                AndroidView(
                    modifier = Modifier.fillMaxSize(),
                    factory = { viewContext ->
                        WebView(viewContext).apply {
                            settings.javaScriptEnabled = true
                            // No-cache loading makes each retry fetch the page from the network
                            // instead of a cached copy.
                            settings.cacheMode = WebSettings.LOAD_NO_CACHE
                            settings.allowFileAccess = false
                            settings.allowContentAccess = false
                            webViewClient = object : WebViewClient() {
                                override fun onPageFinished(view: WebView, loadedUrl: String) {
                                    isLoading.value = false
                                }

                                override fun onReceivedError(
                                    view: WebView,
                                    request: WebResourceRequest,
                                    error: WebResourceError,
                                ) {
                                    // Failures of subresources such as images or scripts are
                                    // ignored; only a failing page load switches to the error
                                    // state.
                                    if (request.isForMainFrame) {
                                        hasError.value = true
                                    }
                                }

                                override fun onReceivedHttpError(
                                    view: WebView,
                                    request: WebResourceRequest,
                                    errorResponse: WebResourceResponse,
                                ) {
                                    if (request.isForMainFrame) {
                                        hasError.value = true
                                    }
                                }

                                // Only the privacy page itself loads in place; other links go to an external app.
                                override fun shouldOverrideUrlLoading(
                                    view: WebView,
                                    request: WebResourceRequest,
                                ): Boolean {
                                    val url = request.url
                                    // Only host and path are compared, so the privacy page with
                                    // any query or scheme still loads inside the WebView.
                                    if (url.host == privacyUrl.host && url.path == privacyUrl.path) {
                                        return false
                                    }

                                    // Other schemes are blocked without opening anything, because
                                    // the method returns true below.
                                    if (url.scheme in listOf("https", "http", "mailto")) {
                                        // runCatching keeps a failing startActivity, such as one
                                        // with no app to handle the link, from crashing the
                                        // screen; the tap is then simply dropped.
                                        runCatching {
                                            context.startActivity(Intent(Intent.ACTION_VIEW, url))
                                        }
                                    }

                                    return true
                                }
                            }
                            // The URL loads only here in factory, so recomposition does not reload
                            // it; only a new key does.
                            loadUrl(privacyUrl.toString())
                        }
                    },
                    onRelease = { view ->
                        view.stopLoading()
                        view.destroy()
                    },
                )
            }
        }

        // The spinner is layered over the WebView rather than replacing it, so the page keeps
        // loading underneath. The spinner goes away once onPageFinished runs or the error state
        // shows.
        if (isLoading.value && !hasError.value) {
            CircularProgressIndicator(
                modifier = Modifier.align(Alignment.Center),
            )
        }
    }
}
