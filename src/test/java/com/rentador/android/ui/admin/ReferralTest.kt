/*
 * Covers the Admin Referrals sub-tab: pausing the programme, opening the top referrer's details,
 * and creating a statement for the last 100 days, which is then marked paid and exported as CSV.
 * Each test opens the sub-tab as admin through openReferrals. Results are checked against the
 * server object's referral settings and statements table. For the export, they are also checked
 * against the view intent handed to another app and the file written under the app's cache
 * directory.
 */
package com.rentador.android.ui.admin

import android.content.Intent
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isToggleable
import androidx.compose.ui.test.junit4.ComposeTestRule
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.onLast
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextInput
import androidx.test.core.app.ActivityScenario
import com.rentador.android.R
import com.rentador.android.apptest.TestApp
import com.rentador.android.testing.AppTestRunner
import com.rentador.android.testing.StandIn
import com.rentador.android.ui.MainActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import java.io.File
import java.time.LocalDate

@RunWith(AppTestRunner::class)
// 320dp wide: at a greater width a text field in a dialog never lets Compose idle under Robolectric (robolectric#8460).
@Config(qualifiers = "w320dp-h891dp-xhdpi")
class ReferralTest {
    @get:Rule val compose = createEmptyComposeRule()
    private val server = StandIn.server

    @Test fun referralSettingsAreSaved() {
        compose.openReferrals()
        compose.await(s(R.string.admin_referrals_program_active_badge))
        // The first toggle on the screen is the programme switch; the badge change below shows
        // that clicking it pauses the programme.
        compose.onAllNodes(isToggleable()).onFirst().performClick()
        compose.await(s(R.string.admin_referrals_program_paused_badge))
        // The server's settings object must now hold enabled set to false.
        assertEquals(false, server.obj("referralSettings")["enabled"])
    }

    @Test fun referrersDetailOpens() {
        compose.openReferrals()
        // Dana brought in two dealers, so she heads the referrers list.
        compose.tap(s(R.string.admin_referrals_action_details))
        // Formatted resources are built with the same arguments as the screen's, so the code and
        // total lines match as rendered.
        compose.await(TestApp.application.getString(R.string.admin_referrals_referrer_code_value, "DANA01"))
        compose.await(TestApp.application.getString(R.string.admin_referrals_referrer_detail_total, "2"))
        compose.await("Marina Time")
    }

    @Test fun statementIsCreatedPaidAndExportedAsCsv() {
        compose.openReferrals()
        compose.tap(s(R.string.admin_referrals_create_statement))
        // The period runs from 100 days ago to today, and LocalDate.toString gives the YYYY-MM-DD
        // form the fields ask for.
        compose.onNode(hasSetTextAction() and hasText("Period start (YYYY-MM-DD)")).performTextInput(LocalDate.now().minusDays(100).toString())
        compose.onNode(hasSetTextAction() and hasText("Period end (YYYY-MM-DD)")).performTextInput(LocalDate.now().toString())
        // The last node with the create label is the dialog's confirm button.
        compose.onAllNodesWithText(s(R.string.admin_referrals_create_statement)).onLast().performClick()

        // The statement is prepared and then marked paid, in that order, before the paid status is
        // awaited.
        compose.tap(s(R.string.admin_referrals_statement_prepare), scroll = false)
        compose.tap(s(R.string.admin_referrals_statement_mark_paid), scroll = false)
        compose.await(s(R.string.admin_referrals_status_paid))
        val statement = server.table("statements").single()
        assertEquals("paid", statement["status"])

        compose.tap(s(R.string.admin_referrals_export_csv), scroll = false)
        // The app hands the file to a viewer (the start-up permission request is among the started activities too).
        val started = shadowOf(TestApp.application)
        // Each poll drains the queue of started activities until it returns null, and the wait
        // ends once a view intent typed text/csv has been seen.
        compose.waitUntil(10_000) { generateSequence { started.nextStartedActivity }.any { it.action == Intent.ACTION_VIEW && it.type == "text/csv" } }
        // The export is read from the downloads folder in cacheDir, under a name built from the
        // statement id.
        val csv = File(TestApp.application.cacheDir, "downloads/referral-statement-${statement["id"]}.csv").readLines()
        // Hassan's two paid subscriptions fall in the period: a header and one row each.
        assertEquals(3, csv.size)
        // Every data row must be an item line of kind payment that names the referred dealer's
        // business.
        assertTrue(csv.drop(1).all { it.startsWith("item-") && ",payment," in it && "Old Souk Watches" in it })
    }

    private fun s(id: Int) = TestApp.application.getString(id)

    private fun ComposeTestRule.await(text: String) =
        waitUntil(10_000) { onAllNodesWithText(text).fetchSemanticsNodes().isNotEmpty() }

    private fun ComposeTestRule.tap(text: String, scroll: Boolean = true) {
        await(text)
        onAllNodesWithText(text).onFirst().apply { if (scroll) performScrollTo() }.performClick()
    }

    /**
     * The scenario is left open for the test's remaining steps.
     */
    private fun ComposeTestRule.openReferrals() {
        TestApp.storeSession("admin")
        ActivityScenario.launch(MainActivity::class.java)
        tap(s(R.string.main_admin), scroll = false)
        tap(s(R.string.admin_tab_referrals))
    }
}
