/*
 * Drives the Analytics tab under Robolectric. Each test stores a session for a seeded role,
 * launches MainActivity by hand and then polls Compose semantics or the server's request log.
 * Admins get the funnel list and the business report. The report's header range is rebuilt with
 * analyticsDateRange from UTC dates, so the expected text matches what the screen prints. A
 * moderator gets only the usage report, and a dealer gets no Analytics entry at all. Every wait
 * polls for up to ten seconds because the screens fill in after asynchronous loads.
 */
package com.rentador.android.ui.analytics

import androidx.compose.ui.test.assertIsEnabled
import androidx.compose.ui.test.assertIsNotEnabled
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.ComposeTestRule
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithTag
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollToNode
import androidx.compose.ui.test.performTextReplacement
import androidx.test.core.app.ActivityScenario
import com.rentador.android.apptest.TestApp
import com.rentador.android.testing.AppTestRunner
import com.rentador.android.testing.StandIn
import com.rentador.android.ui.MainActivity
import com.rentador.android.ui.screens.analytics.analyticsDateRange
import java.time.LocalDate
import java.time.ZoneOffset
import java.time.format.DateTimeFormatter
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode

/** The Analytics tab against the stand-in: the admin funnel and the business report. */
@RunWith(AppTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h891dp-xhdpi")
class AnalyticsTabTest {
    /**
     * An empty rule: it only supplies finders and waits, since each test launches the activity
     * itself after the session is stored.
     */
    @get:Rule val compose = createEmptyComposeRule()

    /**
     * Base for every expected report range; with today as D, the default window runs from D minus
     * 29 to D, 30 days inclusive.
     */
    private val today = LocalDate.now(ZoneOffset.UTC)

    /**
     * Matches the exact text only; waitUntil throws after 10 s, which fails the test.
     */
    private fun ComposeTestRule.waitForText(text: String) =
        waitUntil(10_000) { onAllNodesWithText(text).fetchSemanticsNodes().isNotEmpty() }

    /**
     * Waits first because the finder would come back empty before the screen has loaded; onFirst
     * picks the first node when the same label appears more than once.
     */
    private fun ComposeTestRule.clickText(text: String) {
        waitForText(text)
        onAllNodesWithText(text).onFirst().performClick()
    }

    /** Signs [username] in, starts the app and opens the Analytics tab. */
    private fun openAnalytics(username: String) {
        // The session is stored before launch so that the activity finds it when it starts.
        TestApp.storeSession(username)
        ActivityScenario.launch(MainActivity::class.java)
        compose.clickText("Analytics")
    }

    /** Waits until the admin funnel list shows [text], scrolling it there. */
    private fun waitForFunnel(text: String) = compose.waitUntil(10_000) {
        // performScrollToNode throws while the list is absent or holds no item with the text, so
        // runCatching turns each failed try into false and the wait keeps retrying.
        runCatching { compose.onNodeWithTag("admin-analytics-list").performScrollToNode(hasText(text)) }.isSuccess
    }

    @Test fun overviewShowsTheServersCountsForTheChosenWindow() {
        openAnalytics("admin")
        // Seed: billing opened 4 and 12 days ago, a checkout 10 days ago.
        waitForFunnel("Billing page opens: 2 in the last 30 days")
        waitForFunnel("Checkouts started: 1 in the last 30 days")
        // The 7-day window drops the open from 12 days ago and the checkout from 10 days ago,
        // leaving counts of 1 and 0.
        compose.clickText("7D")
        waitForFunnel("Billing page opens: 1 in the last 7 days")
        waitForFunnel("Checkouts started: 0 in the last 7 days")
    }

    @Test fun businessReportLoadsForAPeriod() {
        openAnalytics("admin")
        // The default period, D minus 29 to D, must show before the period menu is used.
        compose.waitForText(analyticsDateRange(today.minusDays(29).toString(), today.toString()))
        compose.clickText("Last 30 days")
        // Opening the period menu and choosing Last 7 days reloads the report for D minus 6 to D.
        compose.clickText("Last 7 days")
        compose.waitForText(analyticsDateRange(today.minusDays(6).toString(), today.toString()))
        // One business request for the default period and one for the 7-day period; the >=
        // tolerates extra reloads.
        assertTrue(StandIn.server.requestLog.count { it == "GET api/analytics/business" } >= 2)
        // One of the four dealers has ever paid: the share arrives as a percentage.
        compose.onNodeWithTag("analytics-report-list").performScrollToNode(hasText("Registration to paid"))
        compose.onNodeWithText("25%").assertExists()
        // The details toggle sits lower in the list, so it is scrolled into view before the click.
        compose.onNodeWithTag("analytics-report-list").performScrollToNode(hasText("Show details"))
        compose.clickText("Show details")
        compose.waitForText("Payment details")
    }

    /** A narrow screen puts the range picker in text input, so dates can be typed. */
    @Config(qualifiers = "w360dp-h800dp-xhdpi")
    @Test fun businessReportLoadsForACustomRangeAndThePickerRefusesAReversedOne() {
        openAnalytics("admin")
        compose.waitForText(analyticsDateRange(today.minusDays(29).toString(), today.toString()))
        // A start later than its end, D minus 5 to D minus 15, must leave Apply disabled; Cancel
        // closes the picker without changing the report.
        pickRange(today.minusDays(5), today.minusDays(15))
        compose.onNodeWithText("Apply").assertIsNotEnabled()
        compose.onNodeWithText("Cancel").performClick()
        // A forward range, D minus 20 to D minus 10, enables Apply, and the header then shows
        // exactly those two dates.
        pickRange(today.minusDays(20), today.minusDays(10))
        compose.onNodeWithText("Apply").assertIsEnabled().performClick()
        compose.waitForText(analyticsDateRange(today.minusDays(20).toString(), today.minusDays(10).toString()))
    }

    /**
     * Opens the period menu, picks Custom range and types both dates into the picker's text
     * fields.
     */
    private fun pickRange(from: LocalDate, to: LocalDate) {
        compose.clickText("Last 30 days")
        compose.clickText("Custom range")
        // The text inputs take bare digits: two for the month, two for the day, four for the year,
        // with no separators.
        val digits = DateTimeFormatter.ofPattern("MMddyyyy")
        // Both editable fields must exist before typing, since the picker appears asynchronously.
        compose.waitUntil(10_000) { compose.onAllNodes(hasSetTextAction()).fetchSemanticsNodes().size >= 2 }
        // Each field is found by its label, matched as a substring; text replacement overwrites
        // any date already filled in.
        compose.onNode(hasSetTextAction() and hasText("Start date", substring = true)).performTextReplacement(digits.format(from))
        compose.onNode(hasSetTextAction() and hasText("End date", substring = true)).performTextReplacement(digits.format(to))
        // Lets the picker re-evaluate the typed range before the caller checks Apply.
        compose.waitForIdle()
    }

    @Test fun moderatorGetsTheUsageReportOnly() {
        openAnalytics("moderator")
        compose.waitForText("Active in period")
        compose.onNodeWithText("Usage").assertExists()
        // Gives any late request or Payments section time to appear, so the absence checks below
        // do not pass merely because nothing has loaded yet.
        Thread.sleep(300); compose.waitForIdle()
        assertTrue(compose.onAllNodesWithText("Payments").fetchSemanticsNodes().isEmpty())
        // The usage report is fetched and the business report is not: the report chosen follows
        // the role.
        assertTrue("GET api/analytics/usage" in StandIn.server.requestLog)
        assertFalse("GET api/analytics/business" in StandIn.server.requestLog)
        // The admin funnel needs business rights: neither loaded nor shown.
        assertTrue(StandIn.server.requestLog.none { it.startsWith("GET api/admin/analytics") })
        assertTrue(compose.onAllNodesWithTag("admin-analytics-list").fetchSemanticsNodes().isEmpty())
    }

    @Test fun nonStaffUserSeesNoAnalyticsTab() {
        TestApp.storeSession("dealer")
        ActivityScenario.launch(MainActivity::class.java)
        // Waiting for Profile shows that navigation has rendered, so the empty Analytics check
        // that follows is meaningful.
        compose.waitForText("Profile")
        assertTrue(compose.onAllNodesWithText("Analytics").fetchSemanticsNodes().isEmpty())
    }
}
