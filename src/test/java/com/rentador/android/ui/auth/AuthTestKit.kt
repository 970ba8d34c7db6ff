package com.rentador.android.ui.auth

import android.content.Context
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.junit4.ComposeTestRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import com.rentador.android.apptest.TestApp
import com.rentador.android.testing.StandIn.server
import org.junit.rules.ExternalResource
import org.robolectric.shadows.ShadowServiceManager

internal fun ComposeTestRule.waitForText(text: String, substring: Boolean = false) =
    waitUntil(timeoutMillis = 10_000) { onAllNodesWithText(text, substring).fetchSemanticsNodes().isNotEmpty() }

internal fun ComposeTestRule.waitForNoText(text: String) =
    waitUntil(timeoutMillis = 10_000) { onAllNodesWithText(text).fetchSemanticsNodes().isEmpty() }

/** Fills the sign-in form (identifier, then password) and taps Sign in. */
internal fun ComposeTestRule.signIn(identifier: String, password: String) {
    onAllNodes(hasSetTextAction())[0].performTextInput(identifier)
    onAllNodes(hasSetTextAction())[1].performTextInput(password)
    onNodeWithText("Sign in").performClick()
}

/** The user the app's stored access token belongs to at the stand-in. */
internal fun signedInUsername(): Any? =
    TestApp.graph.tokenManager().getAccessTokenSync()?.let { server.userForAccessToken(it)?.get("username") }

internal fun requests(line: String): Int = synchronized(server.requestLog) { server.requestLog.count { it == line } }

/**
 * No saved-credential provider here: Robolectric's stand-in for the system credential service takes
 * requests and never answers, so it is switched off before the activity starts, as on a device
 * without one. Order it before the compose rule.
 */
class NoCredentialProvider : ExternalResource() {
    override fun before() = ShadowServiceManager.setServiceAvailability(Context.CREDENTIAL_SERVICE, false)
}
