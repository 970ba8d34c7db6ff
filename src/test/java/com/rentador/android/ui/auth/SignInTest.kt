/*
 * Tests sign-in through the login form, with MainActivity launched by the compose rule and the
 * credential service switched off beforehand. Success is judged by the next screen and by
 * resolving the stored access token back to a username on the server. Failures are judged by the
 * server's error text and by the login request count. The last test toggles server availability to
 * check the banner and its retry.
 */
package com.rentador.android.ui.auth

import androidx.compose.ui.test.assertIsNotEnabled
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performImeAction
import androidx.compose.ui.test.performTextInput
import com.rentador.android.testing.AppTestRunner
import com.rentador.android.testing.StandIn.server
import com.rentador.android.ui.MainActivity
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.annotation.Config

/** Sign-in from the login screen against the stand-in, and the service availability banner. */
@RunWith(AppTestRunner::class)
@Config(qualifiers = "w411dp-h891dp-xhdpi")
class SignInTest {
    @get:Rule(order = 0) val noCredentialProvider = NoCredentialProvider()
    @get:Rule(order = 1) val compose = createAndroidComposeRule<MainActivity>()

    @Test fun signsInWithAPhoneNumber() {
        // The saved-credential lookup the focused field starts finds nothing and gives the key back.
        compose.waitUntil(10_000) { compose.onAllNodes(hasContentDescription("Use a saved password")).fetchSemanticsNodes().isNotEmpty() }

        // The local number is joined with the default country, +971.
        compose.signIn("050 123 4567", "DealerPass#2024")

        // Offers appearing means the app is signed in; the username check ties the stored token to
        // the dealer's account.
        compose.waitForText("Offers")
        assertEquals("dealer", signedInUsername())
    }

    @Test fun signsInWithAUsernameButNotWithAnEmptyPassword() {
        compose.onAllNodes(hasSetTextAction())[0].performTextInput("admin")
        // The IME action on the empty password field must not submit: the button stays disabled
        // and no login request is sent.
        compose.onAllNodes(hasSetTextAction())[1].performImeAction()
        compose.onNodeWithText("Sign in").assertIsNotEnabled()
        assertEquals(0, requests("POST api/auth/login"))

        compose.onAllNodes(hasSetTextAction())[1].performTextInput("AdminPass#2024")
        compose.onNodeWithText("Sign in").performClick()

        // The admin account lands on a screen showing Admin instead of Offers.
        compose.waitForText("Admin")
        assertEquals("admin", signedInUsername())
    }

    @Test fun aWrongPasswordShowsTheServersError() {
        compose.signIn("dealer", "not-the-password")

        // The text, remaining-attempts count included, comes from the server's reply; no token is
        // stored.
        compose.waitForText("Invalid credentials (4 attempts left)")
        assertEquals(null, signedInUsername())
    }

    @Test fun theAvailabilityBannerShowsWhileTheServerIsDownAndClearsWhenItIsBack() {
        // With the server unavailable, the sign-in attempt raises the availability banner.
        server.available = false
        compose.signIn("dealer", "DealerPass#2024")
        compose.waitForText("Service temporarily unavailable")

        server.available = true
        compose.onNodeWithTag("service-retry").performClick()

        compose.waitForNoText("Service temporarily unavailable")
        // The recovery also clears the sign-in error the outage left.
        compose.onNodeWithText("The service is temporarily unavailable", substring = true).assertDoesNotExist()
        // The form still holds the identifier and password, so tapping Sign in alone now succeeds.
        compose.onNodeWithText("Sign in").performClick()
        compose.waitForText("Offers")
    }
}
