/*
 * Robolectric UI tests that sign a user in, launch MainActivity and walk the Profile tab's pages
 * by tapping visible text, then check both the screen and the rows held by StandIn.server. Every
 * interaction goes through waitUntil, which polls the Compose tree for up to ten seconds; on a
 * timeout it prints the whole semantics tree and the server's request log, then rethrows. tap,
 * type and waitFor build on waitUntil. openProfile must run first in each test, because the empty
 * compose rule has no content until ActivityScenario launches an activity. Server rows are read
 * after the UI has acted, so the assertions rely on the server updating those rows in place. The
 * After hook clears the process-wide locale list between tests.
 */
package com.rentador.android.ui.profile

import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.os.Looper
import androidx.appcompat.app.AppCompatDelegate
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasScrollToNodeAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isRoot
import androidx.compose.ui.test.isToggleable
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performScrollToNode
import androidx.compose.ui.test.performTextReplacement
import androidx.compose.ui.test.printToString
import androidx.core.os.LocaleListCompat
import androidx.test.core.app.ActivityScenario
import com.rentador.android.apptest.TestApp
import com.rentador.android.testing.AppTestRunner
import com.rentador.android.testing.StandIn
import com.rentador.android.ui.MainActivity
import com.rentador.stub.activateSubscription
import com.rentador.stub.obj
import org.junit.After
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
    /**
     * This rule creates no activity of its own; it attaches to whatever Compose content the
     * activity launched in openProfile shows, so there is nothing to query before that launch.
     */
    @get:Rule val compose = createEmptyComposeRule()
    /**
     * This is a getter, so each use reads StandIn.server anew rather than a value captured when
     * the test class was built.
     */
    private val server get() = StandIn.server
    /**
     * Gives the first user row whose username is dealer, looked up again on every read, and throws
     * if there is none. Tests read fields such as password from it after the UI has acted, which
     * only works because the server changes the row in place.
     */
    private val dealer get() = server.users.first { it["username"] == "dealer" }

    /**
     * Waits until the text's presence matches gone. With gone false it returns once at least one
     * node shows the text; with gone true it returns once none does. substring lets a part of a
     * longer label match.
     */
    private fun waitFor(text: String, substring: Boolean = false, gone: Boolean = false) = waitUntil("waiting for $text") {
        compose.onAllNodesWithText(text, substring).fetchSemanticsNodes().isEmpty() == gone
    }

    /** Waits for [condition]; on a timeout prints the screen and the stand-in's request log. */
    private fun waitUntil(what: String, condition: () -> Boolean) = try { compose.waitUntil(10_000, condition) } catch (e: Throwable) {
        // printToString with Int.MAX_VALUE prints the tree at full depth, and rethrowing keeps the
        // timeout as the test's failure.
        println("DUMP $what\n" + compose.onAllNodes(isRoot()).printToString(Int.MAX_VALUE) + "\nLOG " + server.requestLog)
        throw e
    }

    /** Taps the first clickable node showing [text], once it is there. */
    private fun tap(text: String) {
        // Requiring a click action keeps a heading or label with the same text from being chosen
        // over the button or row.
        val node = hasText(text) and hasClickAction()
        waitUntil("tapping $text") { compose.onAllNodes(node).fetchSemanticsNodes().isNotEmpty() }
        // performScrollTo fails for a node with no scrollable ancestor, so that failure is ignored
        // and the click still happens. onFirst picks the first of several matching nodes.
        compose.onAllNodes(node).onFirst().apply { runCatching { performScrollTo() } }.performClick()
    }

    private fun type(label: String, value: String) {
        // The field is picked by its label text together with the set-text action.
        val field = hasSetTextAction() and hasText(label)
        waitUntil("typing into $label") { compose.onAllNodes(field).fetchSemanticsNodes().isNotEmpty() }
        // Unlike tap, onNode demands exactly one matching field. performTextReplacement replaces
        // the whole content, so a second call for the same label overwrites the earlier value
        // rather than appending to it.
        compose.onNode(field).apply { runCatching { performScrollTo() } }.performTextReplacement(value)
    }

    /** Signs [user] in, starts the app and opens the Profile tab (and then [pages], one after another). */
    private fun openProfile(user: String = "dealer", vararg pages: String): ActivityScenario<MainActivity> {
        // The session is stored before the launch so that the activity starts as that user.
        TestApp.storeSession(user)
        val scenario = ActivityScenario.launch(MainActivity::class.java)
        tap("Profile")
        // Each page name is tapped in order, and tap waits for each one to appear, so a later name
        // can be a page reached from the one before.
        pages.forEach { tap(it) }
        return scenario
    }

    /** The app's locale list is process-wide: a language chosen in one test would outlive it. */
    @After fun backToTheDeviceLanguage() = AppCompatDelegate.setApplicationLocales(LocaleListCompat.getEmptyLocaleList())

    /**
     * Counts the log lines that equal line in full, such as "POST api/auth/logout", while holding
     * the log's monitor.
     */
    private fun requests(line: String) = synchronized(server.requestLog) { server.requestLog.count { it == line } }

    @Test fun showsTheUsersDetails() {
        openProfile()
        waitFor("Gulf Timepieces LLC")
        waitFor("dealer@rentador.test")
        waitFor("Inactive")
        tap("Account")
        waitFor("+971501234567")
        waitFor("Linked")
    }

    /**
     * Picking Русский must switch the activity's configuration to Russian and also save the choice
     * as app_language in the ui_preferences file.
     */
    @Test fun languageSwitchChangesTheAppLanguage() {
        val scenario = openProfile("dealer", "Language")
        tap("Русский")
        compose.waitUntil(10_000) {
            var language = ""
            // onActivity runs the block on the main thread and returns after it, so language holds
            // the current activity's first locale when it is compared.
            scenario.onActivity { language = it.resources.configuration.locales[0].language }
            language == "ru"
        }
        assertEquals("ru", TestApp.application.getSharedPreferences("ui_preferences", Context.MODE_PRIVATE).getString("app_language", null))
        // The tab label in Russian shows that the UI itself was redrawn in the new language.
        waitFor("Профиль")
    }

    /**
     * The short password must be refused before any request is sent, so the log holds no
     * change-password call. Only the second attempt reaches the server and changes the dealer's
     * stored password.
     */
    @Test fun passwordChangeRefusesAShortPasswordThenSucceeds() {
        openProfile("dealer", "Account", "Change password")
        type("Current password", "DealerPass#2024")
        type("New password", "short")
        type("Confirm new password", "short")
        tap("Change password")
        waitFor("Password must be at least 8 characters.")
        assertEquals(0, requests("POST api/auth/change-password"))

        // The current password typed earlier stays; only the two new-password fields are replaced.
        type("New password", "Longer#2025")
        type("Confirm new password", "Longer#2025")
        tap("Change password")
        waitFor("Your password has been changed.")
        assertEquals("Longer#2025", dealer["password"])
    }

    @Test fun billingShowsPlansAndTheUnpaidSubscription() {
        openProfile("dealer", "Subscription")
        waitFor("Monthly")
        waitFor("Quarterly")
        waitFor("Inactive")
        // The same status is also checked on the dealer's subscription object held by the server.
        assertEquals("inactive", dealer.obj("subscription")["status"])
    }

    @Test fun stripeCheckoutOpensItsUrl() {
        openProfile("dealer", "Subscription")
        tap("Pay by card")
        // Robolectric records started activities on the application's shadow instead of opening
        // them.
        val shadow = shadowOf(TestApp.application)
        var opened: Intent? = null
        compose.waitUntil(10_000) {
            // Idling the main looper runs queued main-thread work, so a startActivity posted after
            // the tap happens within this poll.
            shadowOf(Looper.getMainLooper()).idle()
            // nextStartedActivity removes each intent it returns and gives null when none are
            // left, which ends the sequence. Intents that are not ACTION_VIEW are skipped and
            // lost, and once a VIEW intent is found it is kept across polls.
            opened = opened ?: generateSequence { shadow.nextStartedActivity }.firstOrNull { it.action == Intent.ACTION_VIEW }
            opened != null
        }
        // single fails unless exactly one pending transaction exists for user-dealer, so the tap
        // must have created exactly one checkout.
        val checkout = server.table("transactions").single { it["userId"] == "user-dealer" && it["status"] == "pending" }
        assertEquals(checkout["checkoutUrl"], opened!!.dataString)
        // Opening the checkout alone must leave the subscription inactive.
        assertEquals("inactive", dealer.obj("subscription")["status"])
    }

    @Test fun usdtInvoiceIsShownAndAPendingConflictIsCanceled() {
        openProfile("dealer", "Subscription")
        tap("Pay with USDT")
        waitFor("USDT invoice")
        // The invoice is taken as the last transaction row, so the payment must have appended it
        // at the end. The same map is read again after cancelling.
        val invoice = server.table("transactions").last()
        waitFor(invoice["qrPayload"] as String)
        tap("Close")
        // Choosing another plan while the first invoice is unpaid must make the second USDT
        // payment report an unpaid invoice instead of opening a new one.
        tap("Quarterly")
        tap("Pay with USDT")
        waitFor("Unpaid invoice")
        tap("Cancel invoice")
        waitFor("Unpaid invoice", gone = true)
        // Cancelling from that dialog must cancel the first invoice, as seen on its server row.
        assertEquals("canceled", invoice["status"])
    }

    @Test fun paymentHistoryLoadsMore() {
        // Seeds twelve canceled transactions on consecutive days, day 10+i of one month, so i from
        // 0 to 11 gives days 10 to 21. The latest must show on the first page, and the earliest is
        // expected only after Load more.
        repeat(12) { i ->
            server.table("transactions") += linkedMapOf(
                "id" to "tx-old-$i", "userId" to "user-dealer", "provider" to "stripe", "status" to "canceled", "planCode" to "monthly",
                "planName" to "Monthly", "amount" to 99.0, "currency" to "USD", "createdAt" to "2024-01-${10 + i}T10:00:00Z",
            )
        }
        openProfile("dealer", "Subscription", "Payment history")
        waitFor("Jan 21, 2024", substring = true)
        // Load more sits below the list items, so the scrollable container is scrolled to it
        // before tap looks for it. onNode requires the page to have exactly one scrollable node.
        compose.onNode(hasScrollToNodeAction()).performScrollToNode(hasText("Load more"))
        tap("Load more")
        // performScrollToNode throws while the next page's item is absent, so runCatching turns
        // each try into a false result and waitUntil polls again.
        waitUntil("the next page") { runCatching { compose.onNode(hasScrollToNodeAction()).performScrollToNode(hasText("Jan 10, 2024", substring = true)) }.isSuccess }
        // The button must be gone after the second page, meaning nothing is left to load.
        waitFor("Load more", gone = true)
    }

    @Test fun inboxReadsDismissesAndReadsAll() {
        // Adds a third notification to the dealer's inbox, so the badge is expected to start at
        // three.
        server.notify("user-dealer", "announcement.campaign", "New groups", "Two new trading groups were added.")
        openProfile("dealer", "Notifications")
        waitFor("Unread: 3")
        // The session restore loads the inbox list, and the page loads it again on opening; a reply landing
        // after a tap would bring the item back, so both list loads are awaited (unread-count calls aside).
        compose.waitUntil(10_000) { requests("GET api/notifications") >= 2 }
        // The sleep lets the second list reply arrive after its request was logged. waitForIdle
        // then lets Compose draw it before nodes are picked by position.
        Thread.sleep(500)
        compose.waitForIdle()
        // Opening an item marks it read, so the count falls to two and the item leaves the list.
        compose.onAllNodes(hasText("Open") and hasClickAction())[1].performClick() // "Welcome", which links nowhere
        waitFor("Unread: 2")
        waitFor("Welcome", gone = true)
        // Index 0 is the first remaining Delete. The server check below requires it to belong to
        // New groups, so the list must show that item first.
        compose.onAllNodes(hasText("Delete") and hasClickAction())[0].performClick()
        waitFor("Unread: 1")
        // Dismissal is checked on the server, not only on the screen.
        compose.waitUntil(10_000) { server.notifications.any { it["title"] == "New groups" && it["dismissed"] == true } }
        tap("Mark all as read")
        waitFor("Unread: 0")
        // Mark all as read must leave every one of the dealer's notifications either read or
        // dismissed on the server.
        compose.waitUntil(10_000) { server.notifications.filter { it["userId"] == "user-dealer" }.all { it["readAt"] != null || it["dismissed"] == true } }
    }

    @Test fun referenceAlertPreferencesAreSaved() {
        // Alert preferences need product access; the PATCH preferences route in StandInAccount.kt
        // answers 403 without it.
        server.activateSubscription("user-dealer")
        openProfile("dealer", "Notifications")
        tap("Alert settings")
        tap("Only these countries")
        // Lowercase, spaced input is acceptable. The PATCH route trims and uppercases each entry
        // and keeps only two-letter codes, so the stored list is AE and HK.
        type("Country codes, e.g. AE, HK", "ae, hk")
        tap("Save")
        // Save disappearing means the saved form has closed.
        waitFor("Save", gone = true)
        // The route replaces the whole alertPreferences map, so it is read only after saving.
        val preferences = dealer.obj("alertPreferences")
        assertEquals("only", preferences["countryMode"])
        assertEquals(listOf("AE", "HK"), preferences["countries"])
    }

    @Test fun referralLinkIsCopied() {
        openProfile("dealer", "Referrals")
        tap("Copy link")
        waitFor("Referral link copied")
        // The clipboard is read from the application's ClipboardManager, and each !! fails the
        // test if nothing was copied.
        val clip = TestApp.application.getSystemService(ClipboardManager::class.java)!!.primaryClip!!.getItemAt(0).text.toString()
        // The clip is also the assertion message, so a failure prints what was copied.
        assertTrue(clip, clip.startsWith(server.baseUrl) && clip.endsWith("/register?ref=DANA01"))
    }

    @Test fun accountDeletionIsRequestedAndCanceled() {
        openProfile("dealer", "Account", "Delete account")
        type("Current password", "DealerPass#2024")
        // The confirmation is the only toggleable node on the page. The route refuses with
        // DELETION_CONFIRM_REQUIRED unless confirmed is true.
        compose.onNode(isToggleable()).performClick()
        tap("Request account deletion")
        waitFor("Deletion requested")
        // single also asserts that exactly one deletion row exists.
        assertEquals("pending", server.table("deletions").single()["status"])
        tap("Cancel")
        waitFor("Deletion request canceled")
        // Cancel succeeds only while the row is pending, which the request just made it.
        assertEquals("canceled", server.table("deletions").single()["status"])
    }

    @Test fun logoutReturnsToTheLoginScreen() {
        openProfile("dealer", "Account")
        tap("Log out")
        waitFor("Sign in")
        // There must be exactly one logout call, so the screen change followed a single server
        // request.
        assertEquals(1, requests("POST api/auth/logout"))
    }
}
