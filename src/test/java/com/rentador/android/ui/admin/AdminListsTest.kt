/*
 * Admin list tests, run at 320 dp wide unless a test sets its own config. Rows are added straight
 * into the server's tables before a tab opens or before a refresh. Each list is then checked by
 * scrolling to or waiting for its text, and actions are checked on the rows themselves.
 */
package com.rentador.android.ui.admin

import android.content.ClipboardManager
import android.content.Context
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performSemanticsAction
import com.rentador.android.apptest.TestApp
import com.rentador.android.testing.AppTestRunner
import com.rentador.stub.Row
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.annotation.Config
import java.time.Instant

/** The admin lists: leads, mismatches, dealer reports, account deletions, system, logs and app errors. */
@RunWith(AppTestRunner::class)
// 320dp wide: at a greater width a dialog (the update prompt too) can keep Compose from idling under Robolectric (robolectric#8460).
@Config(qualifiers = "w320dp-h891dp-xhdpi")
class AdminListsTest {
    /**
     * The empty rule attaches to activities that the helpers launch.
     */
    @get:Rule val compose = createEmptyComposeRule()

    @Test fun leadsAreSearchedAndPaged() {
        // Appends straight to the server's leads table, so the rows exist before the tab loads.
        val leads = server.table("leads")
        // 30 rows, with ids L-30000 to L-30029 from %03d and five-digit padded phone numbers. Each
        // row is one minute older than the one before. Together with the seed leads the total is
        // 32.
        repeat(30) { i ->
            leads += linkedMapOf<String, Any?>(
                "id" to "lead-p$i", "leadId" to "L-30%03d".format(i), "companyName" to "Paging Co $i", "contactPhone" to "+9715500%05d".format(i),
                "countryCity" to "UAE", "monthlyTradingVolume" to "10 watches", "status" to "new", "createdAt" to Instant.now().minusSeconds(60L * i).toString(),
            )
        }
        compose.openAdminTab("Leads")
        // 32 rows in pages of 25: the first page shows 1–25 and the second 26–32.
        compose.scrollToText("1–25 / 32")
        compose.clickText("Next")
        compose.scrollToText("26–32 / 32")
        // This seed lead sorts onto the second page.
        compose.scrollToText("Victoria Time HK")

        compose.scrollToText("Search leads")
        compose.typeInto("Search leads", "Victoria")
        // The search leaves a single match.
        compose.waitForText("1–1 / 1")
        compose.clickText("Copy sign-up link")
        compose.waitForText("Sign-up link copied")
        val clipboard = TestApp.application.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        // The copied link is the API base URL plus /register?lead= and the lead's id.
        assertEquals(System.getProperty("api.base.url") + "/register?lead=L-24019", clipboard.primaryClip!!.getItemAt(0).text.toString())
    }

    @Test fun aMismatchIsListedAndItsNewReportShowsOnRefresh() {
        compose.openAdminTab("Mismatches")
        compose.waitForText("Omega Speedmaster 310.30.42.50.01.001")
        compose.waitForText("Reports: 1")
        compose.waitForText("Marked by: hassan")
        // A second report on the same offer from another user raises the count and adds that user
        // to the markers.
        server.table("mismatches") += linkedMapOf<String, Any?>("id" to "mm-2", "offerId" to "offer-2", "userId" to "user-dealer", "source" to "android", "reportedAt" to server.now())
        // New rows show only after a refresh.
        compose.onNodeWithContentDescription("Refresh").performClick()
        compose.waitForText("Reports: 2")
        compose.waitForText("Marked by: hassan, dealer")
    }

    @Test fun aDealerReportIsListedAndOpened() {
        compose.openAdminTab("Dealer reports")
        compose.waitForText("Reports: 1")
        // Opens the reports behind the row; their text, category and reference are shown.
        compose.clickText("Open reports")
        compose.waitForText("The price changed when I called.")
        compose.waitForText("misleading")
        compose.waitForText("15500ST")
    }

    // On the default screen: this dialog keeps Compose from idling even at 320dp wide (robolectric#8460).
    @Config(qualifiers = "xhdpi")
    @Test fun anAccountDeletionIsBegunAndCompleted() {
        // Pending, and due 14 × 86,400 = 1,209,600 s from now.
        val request: Row = linkedMapOf("id" to "del-1", "userId" to "user-dealer2", "status" to "pending", "reason" to "Closing the shop", "createdAt" to server.now(), "dueAt" to Instant.now().plusSeconds(14 * 86_400L).toString())
        server.table("deletions") += request
        compose.openAdminTab("Account deletions")
        compose.clickText("Begin deletion")
        compose.clickInDialog("Begin deletion")
        // request is the same map object held in the table, so status changes by the server are
        // seen here.
        compose.waitFor { request["status"] == "processing" }
        compose.clickText("Complete deletion")
        compose.clickInDialog("Complete deletion")
        compose.waitFor { request["status"] == "completed" }
        // Completing the deletion removes the user row.
        assertEquals(null, server.userById("user-dealer2"))
    }

    @Test fun theSystemTabShowsTheServersState() {
        compose.openAdminTab("System")
        compose.waitForText("Server health")
        // The values come from the JVM running the server, with the platform name in lower case.
        assertEquals(System.getProperty("os.name").lowercase(), compose.valueBeside("Platform"))
        assertEquals(System.getProperty("os.arch"), compose.valueBeside("Architecture"))
        compose.waitForText("Disconnected")
        compose.scrollToText("Processing queue")
        compose.scrollToText("Rate limits")
    }

    @Test fun logsAreListedAndFilteredByLevel() {
        // One info and one warn row, so the Warnings filter has something to hide.
        server.table("logs") += linkedMapOf<String, Any?>("timestamp" to server.now(), "level" to "info", "message" to "Ingest batch stored", "error" to null, "meta" to null)
        server.table("logs") += linkedMapOf<String, Any?>("timestamp" to server.now(), "level" to "warn", "message" to "Slow ingest from a group", "error" to "took 12 s", "meta" to null)
        compose.openAdminTab("Logs")
        compose.scrollToText("Ingest batch stored")
        compose.scrollToText("Slow ingest from a group")
        compose.scrollToText("Warnings")
        compose.clickText("Warnings")
        // The info row leaves once the filter applies.
        compose.waitForGone("Ingest batch stored")
        compose.scrollToText("took 12 s")
    }

    @Test fun logsPageOnWithoutSkippingEntries() {
        // 120 lines are added after the seed log lines.
        repeat(120) { server.table("logs") += linkedMapOf<String, Any?>("timestamp" to server.now(), "level" to "info", "message" to "Log line ${it + 1}", "error" to null, "meta" to null) }
        compose.openAdminTab("Logs")
        // After each click the count of GET api/logs must equal page + 2: the first load plus one
        // request per click (page 0 gives 2, page 1 gives 3).
        repeat(2) { page ->
            compose.scrollToText("Load more")
            // Runs the node's click action directly through semantics.
            compose.onNodeWithText("Load more").performSemanticsAction(SemanticsActions.OnClick)
            compose.waitFor { synchronized(server.requestLog) { server.requestLog.count { it == "GET api/logs" } } == page + 2 }
        }
        // Three pages of 50 hold the newest 150 lines (the stand-in's own lines sit above these), so
        // the third page must start at 100 for line 20 to show.
        compose.scrollToText("Log line 20")
    }

    @Test fun appErrorsAreListed() {
        compose.openAdminTab("App errors")
        compose.waitForText("Offer row without id")
        compose.waitForText("IllegalStateException")
        compose.waitForText("Count: 1")
        // The error's app version and OS version appear on one line.
        compose.waitForText("App 1.0.18 · Android 14")
    }
}
