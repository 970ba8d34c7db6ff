package com.rentador.android.ui.profile

import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextReplacement
import androidx.compose.ui.test.printToString
import androidx.test.core.app.ActivityScenario
import com.rentador.android.apptest.TestApp
import com.rentador.android.testing.AppTestRunner
import com.rentador.android.testing.StandIn
import com.rentador.android.ui.MainActivity
import com.rentador.stub.activateSubscription
import com.rentador.stub.obj
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/** The Profile tab's jobs, from MainActivity against the stand-in. */
@RunWith(AppTestRunner::class)
@Config(qualifiers = "w411dp-h891dp-xhdpi")
class ProfileTest {
    @get:Rule val compose = createEmptyComposeRule()
    private val server get() = StandIn.server
    private val dealer get() = server.users.first { it["username"] == "dealer" }

    private fun waitFor(text: String, substring: Boolean = false, gone: Boolean = false) = try { compose.waitUntil(10_000) {
        compose.onAllNodesWithText(text, substring).fetchSemanticsNodes().isEmpty() == gone
    } } catch (e: Throwable) { println("DUMP waiting for $text\n" + compose.onAllNodes(androidx.compose.ui.test.isRoot()).printToString(Int.MAX_VALUE)); println("LOG " + server.requestLog); throw e }

    private fun tap(text: String, substring: Boolean = false) {
        waitFor(text, substring)
        compose.onAllNodesWithText(text, substring).onFirst().apply { runCatching { performScrollTo() } }.performClick()
    }

    private fun type(label: String, value: String) =
        compose.onNode(hasSetTextAction() and hasText(label)).apply { runCatching { performScrollTo() } }.performTextReplacement(value)

    /** Signs [user] in, starts the app and opens the Profile tab (and then [pages], one after another). */
    private fun openProfile(user: String = "dealer", vararg pages: String): ActivityScenario<MainActivity> {
        TestApp.storeSession(user)
        val scenario = ActivityScenario.launch(MainActivity::class.java)
        tap("Profile")
        pages.forEach { tap(it) }
        return scenario
    }

    private fun requests(prefix: String) = synchronized(server.requestLog) { server.requestLog.count { it.startsWith(prefix) } }

    @Test fun showsTheUsersDetails() {
        openProfile()
        waitFor("Gulf Timepieces LLC")
        waitFor("dealer@rentador.test")
        waitFor("Inactive")
        tap("Account")
        waitFor("+971501234567")
        waitFor("Linked")
    }

    @Test fun languageSwitchChangesTheAppLanguage() {
        val scenario = openProfile("dealer", "Language")
        tap("Русский")
        compose.waitUntil(10_000) {
            var language = ""
            scenario.onActivity { language = it.resources.configuration.locales[0].language }
            language == "ru"
        }
        assertEquals("ru", TestApp.application.getSharedPreferences("ui_preferences", Context.MODE_PRIVATE).getString("app_language", null))
    }

    @Test fun billingShowsPlansAndTheUnpaidSubscription() {
        openProfile("dealer", "Subscription")
        waitFor("Monthly")
        waitFor("Quarterly")
        waitFor("Inactive")
        assertEquals("inactive", dealer.obj("subscription")["status"])
    }

    @Test fun usdtInvoiceIsShownAndAPendingConflictIsCanceled() {
        openProfile("dealer", "Subscription")
        tap("Pay with USDT")
        waitFor("USDT invoice")
        val invoice = server.table("transactions").last()
        waitFor(invoice["qrPayload"] as String)
        tap("Close")
        tap("Quarterly")
        tap("Pay with USDT")
        waitFor("Unpaid invoice")
        tap("Cancel invoice")
        waitFor("Unpaid invoice", gone = true)
        assertEquals("canceled", invoice["status"])
    }

    @Test fun referenceAlertPreferencesAreSaved() {
        server.activateSubscription("user-dealer")
        openProfile("dealer", "Notifications")
        tap("Alert settings")
        tap("Only these countries")
        type("Country codes, e.g. AE, HK", "ae, hk")
        tap("Save")
        waitFor("Save", gone = true)
        val preferences = dealer.obj("alertPreferences")
        assertEquals("only", preferences["countryMode"])
        assertEquals(listOf("AE", "HK"), preferences["countries"])
    }

    @Test fun referralLinkIsCopied() {
        openProfile("dealer", "Referrals")
        tap("Copy link")
        waitFor("Referral link copied")
        val clip = TestApp.application.getSystemService(ClipboardManager::class.java)!!.primaryClip!!.getItemAt(0).text.toString()
        assertTrue(clip, clip.startsWith(server.baseUrl) && clip.endsWith("/register?ref=DANA01"))
    }

    @Test fun logoutReturnsToTheLoginScreen() {
        openProfile("dealer", "Account")
        tap("Log out")
        waitFor("Sign in")
        assertTrue(requests("POST api/auth/logout") == 1)
    }
}
