/*
 * Covers the dealer's Offers and Search tabs and the dealer profile end to end. Each test launches
 * MainActivity by hand after writing a session, and by default an active subscription, onto the
 * seeded user in the server's state. Assertions read three sources: Compose semantics found by
 * text, content description or tag; the server's request log and tables; and intents recorded by
 * Robolectric's shadows. Waits poll for up to ten seconds, and advance moves the main looper's
 * clock where the screen relies on delayed work. Row order is checked by comparing node top edges
 * in root coordinates.
 */
package com.rentador.android.ui.offers

import android.content.Intent
import android.os.Looper
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.test.assertTextEquals
import androidx.compose.ui.test.hasAnyAncestor
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasScrollToIndexAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasTestTag
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isDialog
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performImeAction
import androidx.compose.ui.test.performScrollToNode
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performSemanticsAction
import androidx.compose.ui.test.performTextInput
import androidx.test.core.app.ActivityScenario
import com.rentador.android.apptest.TestApp
import com.rentador.android.data.repository.RecentSearchRepository
import com.rentador.android.testing.StandIn
import com.rentador.android.ui.MainActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import java.time.Duration
import java.time.Instant

/**
 * The Offers and Search tabs and the dealer profile against the stand-in: subscription guard, feed,
 * search, suggestions, recent searches, filters, sort, paging, row actions and dealer requests.
 */
@RunWith(com.rentador.android.testing.AppTestRunner::class)
@Config(qualifiers = "w411dp-h891dp-xhdpi")
class WorkingFeedsTest {
    /**
     * An empty rule, since open launches the activity only after preparing the server state.
     */
    @get:Rule val compose = createEmptyComposeRule()
    private val server = StandIn.server

    /** Signs [username] in (with an active subscription when [paid]) and opens the app. */
    private fun open(username: String = "dealer", paid: Boolean = true) {
        // The subscription is written before launch so the first load already sees it.
        if (paid) pay(username)
        TestApp.storeSession(username)
        ActivityScenario.launch(MainActivity::class.java)
    }

    /** Gives [username] an active subscription in the stand-in's state. */
    private fun pay(username: String) {
        // Replaces the user's whole subscription map with an active one that expires 30 days from
        // now.
        server.users.first { it["username"] == username }["subscription"] =
            linkedMapOf<String, Any?>("status" to "active", "provider" to "manual", "expiresAt" to Instant.now().plus(Duration.ofDays(30)).toString())
    }

    /**
     * Substring matching also counts nodes whose text merely contains the value, such as a row
     * title holding a reference.
     */
    private fun shown(text: String) = compose.onAllNodesWithText(text, substring = true).fetchSemanticsNodes().isNotEmpty()

    private fun waitFor(text: String) = compose.waitUntil(10_000) { shown(text) }

    private fun waitGone(text: String) = compose.waitUntil(10_000) { !shown(text) }

    /** Runs the main looper past [millis] so the view model's debounce delays fire. */
    private fun advance(millis: Long) {
        // idleFor advances Robolectric's clock and fires the delayed main-thread tasks;
        // waitForIdle then lets Compose recompose with their results.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis))
        compose.waitForIdle()
    }

    private fun searchField() = compose.onNode(hasSetTextAction() and hasContentDescription("Search by reference"))

    /**
     * A smaller top value means higher on screen; onNodeWithText fails if the text matches more
     * than one node.
     */
    private fun top(text: String) = compose.onNodeWithText(text).fetchSemanticsNode().boundsInRoot.top

    /**
     * Restricts the match to a dialog, so the same label on the screen behind is not picked.
     */
    private fun inDialog(text: String) = compose.onNode(hasText(text) and hasAnyAncestor(isDialog()))

    /**
     * onNode requires exactly one node with a scroll-to-index action, here the feed list.
     */
    private fun feed() = compose.onNode(hasScrollToIndexAction())

    @Test fun unpaidDealerSeesTheGuardAndNoOffers() {
        open(paid = false)
        waitFor("Subscription inactive")
        waitFor("An active dealer subscription is required")
        // The guard hides both the feed rows and the search field; the Search tab then shows the
        // same guard instead of its list.
        assertTrue(!shown("5167A-001") && !shown("Search by reference"))
        compose.onNodeWithText("Search").performClick()
        waitFor("Subscription inactive")
        assertTrue(!shown("126500LN"))
        // Once paid, the guard's refresh brings the feed.
        pay("dealer")
        // Refresh re-reads the subscription, now active on the server, and the guard gives way to
        // content.
        compose.onNodeWithText("Refresh").performClick()
        waitFor("126500LN")
        assertTrue(!shown("Subscription inactive"))
    }

    @Test fun paidFeedListsOffersNewestFirst() {
        open()
        waitFor("5167A-001")
        // Newest first: the three references appear top to bottom in this order.
        assertTrue(top("5167A-001") < top("79230R") && top("79230R") < top("WSSA0018"))
        assertTrue(server.requestLog.contains("GET api/sale-offers"))
    }

    @Test fun searchNarrowsTheFeed() {
        open()
        waitFor("5167A-001")
        searchField().performTextInput("Submariner")
        // The IME action submits the query, and rows that do not match disappear.
        searchField().performImeAction()
        waitGone("5167A-001")
        waitFor("126610LN")
        waitFor("126610LV")
        assertTrue(!shown("126710BLRO"))
    }

    @Test fun filterAndSortChangeContentAndOrder() {
        open()
        waitFor("5167A-001")
        compose.onNodeWithContentDescription("Filters").performClick()
        inDialog("Used").performClick()
        // Used condition plus a minimum price of 5000 GBP, applied together.
        compose.onNode(hasSetTextAction() and hasText("Min GBP")).performTextInput("5000")
        inDialog("Apply").performClick()
        waitGone("5167A-001")
        waitFor("5711/1A-010")
        // Used offers of 5000 and more, newest first: no new ones, none cheaper.
        assertTrue(!shown("79230R") && !shown("126500LN") && top("WSSA0018") < top("5711/1A-010"))
        compose.onNodeWithText("Newest").performClick()
        // Opens the sort menu, labelled Newest, and switches to ascending price.
        compose.onNodeWithText("Price: low to high").performClick()
        // Waits for both the row and the new order, since the list is fetched again after the sort
        // change.
        compose.waitUntil(10_000) { shown("SBGA211") && top("SBGA211") < top("310.30.42.50.01.001") }
        assertTrue(top("310.30.42.50.01.001") < top("IW371605"))
    }

    @Test fun nextPageLoads() {
        open()
        waitFor("5167A-001")
        compose.onNodeWithContentDescription("Filters").performClick()
        // A page size of 12 splits the feed, and the summary then reads 12 per page.
        inDialog("12").performClick()
        inDialog("Apply").performClick()
        waitFor("12 per page")
        // Scrolls to the list's end, where the next page's row has not loaded yet.
        feed().performScrollToNode(hasText("Load more"))
        assertTrue(!shown("SBGA211"))
        // Through its click action: this host is not in touch mode, so a tap would first move focus
        // from the search field to the top row's photo and scroll the list under the finger.
        compose.onNodeWithText("Load more").performSemanticsAction(SemanticsActions.OnClick)
        compose.waitUntil(10_000) { runCatching { feed().performScrollToNode(hasText("SBGA211")) }.isSuccess }
        // At least three feed requests: the first load, the reload with the new page size and the
        // next page.
        assertTrue(server.requestLog.count { it == "GET api/sale-offers" } >= 3)
    }

    @Test fun suggestionFillsTheSearch() {
        open()
        waitFor("5167A-001")
        searchField().performTextInput("12661")
        // Moves the clock 300 ms so that the delayed suggestion lookup for the typed prefix runs.
        advance(300)
        waitFor("Suggestions")
        compose.onNodeWithText("126610LV Black").performClick()
        // Picking a suggestion puts its reference in the field; the further 1000 ms lets the
        // delayed search run.
        advance(1000)
        compose.waitUntil(10_000) { !shown("5167A-001") && shown("Rolex Submariner 126610LV Starbucks") }
        searchField().assertTextEquals("126610LV")
        assertTrue(!shown("126610LN black"))
    }

    @Test fun recentSearchesAreStoredAndCleared() {
        open()
        waitFor("5167A-001")
        searchField().performTextInput("Daytona")
        searchField().performImeAction()
        waitGone("5167A-001")
        // A fresh repository on the same application reads what the app saved, so storage is
        // checked apart from the UI.
        val repository = RecentSearchRepository(TestApp.application)
        assertEquals(listOf("Daytona"), repository.getOffersRecentSearches())
        // Empties the query; clicking the empty field then shows the recent searches.
        compose.onNodeWithContentDescription("Clear").performClick()
        searchField().performClick()
        waitFor("Recent searches")
        // Looked up in the unmerged tree, where the Clear label is a node of its own.
        compose.onNodeWithText("Clear", useUnmergedTree = true).performClick()
        waitGone("Recent searches")
        assertEquals(emptyList<String>(), repository.getOffersRecentSearches())
    }

    @Test fun contactSheetStartsWhatsAppAndPhone() {
        open()
        waitFor("5167A-001")
        compose.onAllNodesWithText("Contact")[0].performClick()
        compose.onNodeWithText("Send on WhatsApp").performClick()
        // Robolectric records started activities instead of running them; this takes the next one
        // recorded.
        val whatsApp = shadowOf(TestApp.application).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, whatsApp.action)
        // A wa.me link carrying the seller's number in international form without the plus sign,
        // followed by a prefilled message.
        assertTrue(whatsApp.data.toString().startsWith("https://wa.me/971509876543?text="))
        compose.onAllNodesWithText("Contact")[0].performClick()
        compose.onNodeWithText("Call").performClick()
        val call = shadowOf(TestApp.application).nextStartedActivity
        assertEquals(Intent.ACTION_DIAL, call.action)
        assertEquals("tel:+971509876543", call.data.toString())
    }

    @Test fun markingAMismatchReachesTheServer() {
        open()
        waitFor("5167A-001")
        compose.onNodeWithContentDescription("Actions for 5167A-001").performClick()
        compose.onNodeWithText("Report mismatch").performClick()
        waitFor("Mismatch marked")
        // The mismatch is stored for offer-10 under the signed-in dealer.
        assertTrue(server.table("mismatches").any { it["offerId"] == "offer-10" && it["userId"] == "user-dealer" })
    }

    // Robolectric freezes an AlertDialog whose content changes size under width/height qualifiers
    // (robolectric/robolectric#8460), so this one runs on the default screen.
    @Config(qualifiers = "xhdpi")
    @Test fun dealerReportIsSubmittedAndOwnListingRefused() {
        open()
        waitFor("5167A-001")
        compose.onNodeWithContentDescription("Actions for 5167A-001").performClick()
        compose.onNodeWithText("Report dealer").performClick()
        inDialog("Submit").performClick()
        waitFor("Report sent. Thank you.")
        // The newest report carries the dialog's defaults: reason other and an empty comment.
        val report = server.table("dealerReports").last()
        assertEquals(listOf("offer-10", "offer", "other", "", "user-dealer"),
            listOf(report["listingId"], report["listingKind"], report["reason"], report["comment"], report["reporterId"]))
        // Closes the dialog before reporting the second offer.
        inDialog("Cancel").performClick()
        // The dealer's own offer: the server refuses it, the dialog says so and keeps Submit for a retry.
        feed().performScrollToNode(hasContentDescription("Actions for 79230R"))
        compose.onNodeWithContentDescription("Actions for 79230R").performClick()
        compose.onNodeWithText("Report dealer").performClick()
        inDialog("Submit").performClick()
        waitFor("The report could not be sent")
        inDialog("Submit").assertExists()
        // Two rows in total: the refused submission stored nothing beyond the accepted one.
        assertEquals(2, server.table("dealerReports").size)
    }

    @Test fun offersRowShowsItsCataloguePhoto() {
        open()
        waitFor("5167A-001")
        // The stand-in served the row's photo, and every photo it served sits decoded in the feed photo loader.
        compose.waitUntil(10_000) {
            // Read under the log's own lock, as elsewhere here, so the copy stays consistent while
            // requests keep arriving.
            val served = synchronized(server.requestLog) { server.requestLog.filter { it.startsWith("GET media/catalog/") } }
            // Passes once the row's photo node exists, its thumbnail was requested, and the
            // loader's memory cache holds as many entries as catalogue images were served.
            compose.onAllNodesWithContentDescription("5167A-001").fetchSemanticsNodes().isNotEmpty() && "GET media/catalog/5167A001-thumb.png" in served &&
                TestApp.application.feedPhotoLoader.loader.value.memoryCache?.keys?.size == served.size
        }
        // No row shows the missing-image placeholder.
        assertTrue(compose.onAllNodesWithContentDescription("No image").fetchSemanticsNodes().isEmpty())
        // The photo opens the offer's full-size catalogue image.
        compose.onAllNodes(hasClickAction() and hasContentDescription("5167A-001"))[0].performSemanticsAction(SemanticsActions.OnClick)
        // Idles the main looper inside each poll so the click's navigation and image load can run,
        // until the full-size image request reaches the log.
        compose.waitUntil(10_000) { shadowOf(Looper.getMainLooper()).idle(); synchronized(server.requestLog) { "GET media/catalog/5167A001-full.png" in server.requestLog } }
    }

    @Test fun bellOnAnOffersRowFollowsItsReference() {
        open()
        // The bell is found by its tag, which carries the direction and the reference.
        val bell = hasTestTag("reference-alert-bell-offers-5167A-001")
        compose.waitUntil(10_000) { compose.onAllNodes(bell).fetchSemanticsNodes().isNotEmpty() }
        compose.onNode(bell).performClick()
        // Waits for an active rule on the server, then checks that it is the only one and is tied
        // to the dealer, the offers direction, the reference and its offer.
        compose.waitUntil(10_000) { server.table("alertRules").any { it["active"] == true } }
        val rule = server.table("alertRules").single()
        assertEquals(listOf("user-dealer", "offers", "5167A-001", "offer-10"), listOf(rule["userId"], rule["direction"], rule["reference"], rule["sourceOfferId"]))
        // Profile's list of followed references now holds it.
        compose.onNodeWithText("Profile").performClick()
        compose.onNodeWithText("Notifications").performClick()
        waitFor("5167A-001")
    }

    @Test fun dealerProfileOpensFromARowWithThatDealersOffers() {
        open()
        waitFor("5167A-001")
        // Several rows can belong to the same dealer; the first one opens the profile.
        compose.onAllNodes(hasContentDescription("Open the profile of Hassan Ali"))[0].performClick()
        waitFor("Dealer profile")
        // Hassan Ali's seven offers, none of another dealer's.
        waitFor("Offers: 7")
        // The profile shows only that dealer's offers, yet it is still served through the
        // sale-offers endpoint.
        assertTrue(shown("WSSA0018") && !shown("79230R") && !shown("126610LV"))
        assertTrue(server.requestLog.any { it == "GET api/sale-offers" })
    }

    @Test fun createdRequestAppearsInTheRequestsList() {
        open()
        compose.onNodeWithText("Search").performClick()
        // The Search tab lists requests, and 126500LN is one of those already there.
        waitFor("126500LN")
        compose.onNodeWithText("Create request").performClick()
        compose.onNode(hasSetTextAction() and hasText("Reference")).performTextInput("116500LN")
        // The clickable Used option, not any other node that shows the same text.
        compose.onNode(hasText("Used") and hasClickAction()).performClick()
        compose.onNode(hasSetTextAction() and hasText("Year")).performTextInput("2022")
        compose.onNodeWithText("Submit request").performScrollTo().performClick()
        waitFor("Request created.")
        // The list now holds only the new request (the search field shows its reference too).
        waitGone("126500LN")
        waitFor("WTB 116500LN used 2022")
        val request = server.table("requests").last()
        // The year is stored as a number, the condition in lower case, and the owner is the
        // signed-in dealer.
        assertEquals(listOf("116500LN", "used", 2022, "user-dealer"), listOf(request["reference"], request["condition"], request["year"], request["dealerId"]))
    }
}
