/*
 * Starts MainActivity in three states and reads the bottom bar through semantics. Signed out it
 * shows the login screen with no tabs and no Firebase error logs. A stored admin session opens the
 * main screen with five tabs, and signing in with a dealer's phone number gives three tabs. The
 * file-private helpers at the end match tabs by Role.Tab, read their labels and poll for up to 10
 * s.
 */
package com.rentador.android.ui

import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isSelected
import androidx.compose.ui.test.junit4.ComposeTestRule
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.test.core.app.ActivityScenario
import com.rentador.android.apptest.TestApp
import com.rentador.android.testing.AppTestRunner
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowLog

/** The start from MainActivity: the login screen signed out, the main screen with a stored session, sign-in to the tabs. */
@RunWith(AppTestRunner::class)
@Config(qualifiers = "w411dp-h891dp-xhdpi")
class StartTest {
    /**
     * The empty rule attaches to activities that ActivityScenario launches.
     */
    @get:Rule val compose = createEmptyComposeRule()

    @Test fun startsSignedOutToTheLoginScreenWithoutAFirebaseCrash() {
        // The scenario is not closed here.
        ActivityScenario.launch(MainActivity::class.java)
        compose.waitForText("Sign in")
        compose.onNodeWithText("Phone number or username").assertExists()
        compose.onNodeWithText("Password").assertExists()
        // No tab nodes means the main screen was not composed.
        assertTrue(compose.tabs().isEmpty())
        // FirebaseApp is not initialised here: the endpoint manager finds no token and the start goes on.
        val firebaseFailures = ShadowLog.getLogs().filter { log ->
            log.throwable != null && log.throwable.stackTrace.any { it.className.startsWith("com.google.firebase") }
        }
        // Comparing against an empty list prints the offending entries when the check fails.
        assertEquals(emptyList<ShadowLog.LogItem>(), firebaseFailures)
    }

    @Test fun aStoredSessionStartsOnTheMainScreenWithTheStaffTabs() {
        // The stored session is written before launch, so the app starts signed in.
        TestApp.storeSession("admin")
        ActivityScenario.launch(MainActivity::class.java)
        compose.waitForTab("Admin")
        // Order matters: the staff tabs Analytics and Admin follow the three common tabs.
        assertEquals(listOf("Offers", "Search", "Profile", "Analytics", "Admin"), compose.tabs())
        compose.onNode(tab("Offers") and isSelected()).assertExists()
        assertTrue(compose.onAllNodes(hasText("Sign in")).fetchSemanticsNodes().isEmpty())
    }

    @Test fun signingInWithAPhoneNumberReachesTheOffersTabAndTheDealersTabs() {
        ActivityScenario.launch(MainActivity::class.java)
        compose.waitForText("Sign in")
        // Text fields are taken in composition order: the first is the login field and the second
        // the password.
        compose.onAllNodes(hasSetTextAction())[0].performTextInput("501234567")
        compose.onAllNodes(hasSetTextAction())[1].performTextInput("DealerPass#2024")
        compose.onNodeWithText("Sign in").performClick()

        compose.waitForTab("Offers")
        compose.onNode(tab("Offers") and isSelected()).assertExists()
        // A dealer gets only the three common tabs.
        assertEquals(listOf("Offers", "Search", "Profile"), compose.tabs())
    }
}

/**
 * getOrNull returns null for nodes with no role, so those nodes fail the match instead of
 * throwing.
 */
private val isTab = SemanticsMatcher("is a tab") { it.config.getOrNull(SemanticsProperties.Role) == Role.Tab }

/**
 * Combines text and role so a label elsewhere on screen does not count as a tab.
 */
private fun tab(label: String) = hasText(label) and isTab

/** The bottom bar's tab labels in order (each tab's last text; the first is its icon). */
private fun ComposeTestRule.tabs(): List<String> =
    onAllNodes(isTab).fetchSemanticsNodes().map { it.config[SemanticsProperties.Text].last().text }

/**
 * Throws once 10 s pass with no node showing the text.
 */
private fun ComposeTestRule.waitForText(text: String) =
    waitUntil(timeoutMillis = 10_000) { onAllNodes(hasText(text)).fetchSemanticsNodes().isNotEmpty() }

/**
 * Like waitForText, but the node must also be a tab.
 */
private fun ComposeTestRule.waitForTab(label: String) =
    waitUntil(timeoutMillis = 10_000) { onAllNodes(tab(label)).fetchSemanticsNodes().isNotEmpty() }
