/*
 * Admin tests for dealer management, run at 320 dp wide. Each action is taken through the UI: open
 * the Dealers sub-tab, act on a dealer row, fill a dialog and confirm. The outcome is then checked
 * on screen and in the test server's user rows. The runner resets the server before each test, so
 * every test starts from the same seed rows.
 */
package com.rentador.android.ui.admin

import android.content.Intent
import androidx.compose.ui.test.hasAnyAncestor
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isDialog
import androidx.compose.ui.test.isToggleable
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.test.core.app.ActivityScenario
import com.rentador.android.apptest.TestApp
import com.rentador.android.testing.AppTestRunner
import com.rentador.android.ui.MainActivity
import com.rentador.stub.Row
import com.rentador.stub.obj
import com.rentador.stub.rows
import com.rentador.stub.subscriptionStatus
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
// 320dp wide: at a greater width a dialog (the update prompt too) can keep Compose from idling under Robolectric (robolectric#8460).
@Config(qualifiers = "w320dp-h891dp-xhdpi")
class AdminDealersTest {
    /**
     * The empty rule attaches to activities that the helpers launch.
     */
    @get:Rule val compose = createEmptyComposeRule()

    /**
     * A getter, so each read looks the dealer's row up again and sees the server's current state.
     */
    private val dealer: Row get() = server.users.first { it["username"] == "dealer" }

    /** Opens the dealers tab and searches it down to the seed dealer "Gulf Timepieces LLC". */
    private fun openGulfDealer(): ActivityScenario<MainActivity> {
        // A search by the dealer's code narrows the list. The wait for another seed dealer to
        // disappear confirms the filter is applied before the target row is looked for.
        val scenario = compose.openAdminTab("Dealers")
        compose.waitForText("Harbour Horology")
        compose.typeInto("Search dealers", "DXB-44821")
        compose.waitForGone("Harbour Horology")
        compose.waitForText("Gulf Timepieces LLC")
        return scenario
    }

    @Test fun pendingDealersAreApprovedAndRejectedWithAReason() {
        compose.openAdminTab("Dealers")
        // Acts on the pending dealer's row, then confirms in the dialog.
        compose.clickBelow("Harbour Horology", "Approve")
        compose.clickInDialog("Approve")
        compose.waitForText("Dealer approved")
        // Approval shows up as the verification status on that user's row.
        assertEquals("approved", server.users.first { it["username"] == "karim" }.obj("verification")["status"])

        compose.clickBelow("Marina Time", "Reject")
        // The rejection reason goes into Notes, and the server stores it next to the status.
        compose.typeInto("Notes", "Licence copy is unreadable")
        compose.clickInDialog("Reject")
        compose.waitForText("Notes: Licence copy is unreadable")
        val nora = server.users.first { it["username"] == "newdealer" }.obj("verification")
        assertEquals(listOf("rejected", "Licence copy is unreadable"), listOf(nora["status"], nora["notes"]))
    }

    @Test fun anActiveSubscriptionLetsTheDealerSeeOffers() {
        val scenario = openGulfDealer()
        compose.clickBelow("Gulf Timepieces LLC", "Subscription")
        // LocalDate.toString gives the YYYY-MM-DD form the field expects; 30 days ahead keeps the
        // subscription active.
        compose.typeInto("Access until (YYYY-MM-DD)", LocalDate.now().plusDays(30).toString())
        compose.clickInDialog("Save")
        compose.waitForText("Subscription updated")
        assertEquals("active", server.subscriptionStatus(dealer))
        // Closed before the dealer's session is stored and a new activity started.
        scenario.close()

        TestApp.storeSession("dealer")
        ActivityScenario.launch(MainActivity::class.java)
        // The offer with the greatest createdAt string is taken as the newest, and its reference
        // must appear in the dealer's feed.
        compose.waitForText(server.offers.maxBy { it["createdAt"].toString() }["reference"] as String)
    }

    @Test fun aProfileEditReachesTheServer() {
        openGulfDealer()
        compose.clickBelow("Gulf Timepieces LLC", "Edit profile")
        compose.typeInto("Company name", "Gulf Timepieces Trading")
        compose.typeInto("Reason", "Trade licence renamed")
        compose.clickInDialog("Save profile")
        compose.waitForText("Dealer profile updated")
        compose.waitForText("Gulf Timepieces Trading")
        // The server keeps the profile field as company_name.
        assertEquals("Gulf Timepieces Trading", dealer.obj("dealerProfile")["company_name"])
    }

    @Test fun anAccountIsSuspended() {
        openGulfDealer()
        compose.clickBelow("Gulf Timepieces LLC", "Account status")
        // Picks the new status before entering the reason.
        compose.clickText("Suspended")
        compose.typeInto("Reason", "Chargeback under review")
        compose.clickInDialog("Save")
        compose.waitForText("Account status: suspended · Chargeback under review")
        assertEquals("suspended", dealer.obj("account")["status"])
    }

    @Test fun aPasswordResetShowsTheTemporaryPassword() {
        openGulfDealer()
        compose.clickBelow("Gulf Timepieces LLC", "Reset password")
        compose.typeInto("Reason", "Dealer lost the password")
        compose.clickInDialog("Reset password")
        compose.waitForText("Temporary password")
        // After the reset the row holds the temporary password: it must differ from the seed
        // password, set forcePasswordChange, and be shown on screen.
        val password = dealer["password"] as String
        assertTrue(password != "DealerPass#2024" && dealer["forcePasswordChange"] == true)
        compose.onNodeWithText(password).assertExists()
    }

    @Test fun sessionsAreRevoked() {
        // Issues exactly one session, so the revoke reports 1.
        server.issueTokens("user-dealer")
        openGulfDealer()
        compose.clickBelow("Gulf Timepieces LLC", "Sign out everywhere")
        compose.typeInto("Reason", "Phone was stolen")
        compose.clickInDialog("Sign out everywhere")
        compose.waitForText("1 session(s) revoked")
        // No session remains for the dealer.
        assertEquals(0, server.sessionCount("user-dealer"))
    }

    @Test fun auditEventsAreListed() {
        openGulfDealer()
        compose.clickBelow("Gulf Timepieces LLC", "Audit log")
        // The audit event's type and its note both appear.
        compose.waitForText("verification_approved")
        compose.waitForText("Licence checked")
    }

    @Test fun theLicenceDownloadsAndOpens() {
        openGulfDealer()
        compose.clickBelow("Gulf Timepieces LLC", "Download licence")
        val app = shadowOf(TestApp.application)
        var opened: Intent? = null
        // Drains started intents until one with ACTION_VIEW appears, keeping it. Polling continues
        // until the download has finished and the viewer has been started.
        compose.waitFor { generateSequence { app.nextStartedActivity }.firstOrNull { it.action == Intent.ACTION_VIEW }?.also { opened = it } != null }
        assertEquals(Intent.ACTION_VIEW, opened!!.action)
        assertEquals("application/pdf", opened!!.type)
        // The file is shared through the app's FileProvider authority.
        assertEquals("content://com.rentador.android.fileprovider/downloads/license.pdf", opened!!.data.toString())
        // The downloaded bytes are written under cacheDir/downloads.
        assertEquals("%PDF-1.4\n%%EOF\n", File(TestApp.application.cacheDir, "downloads/license.pdf").readText())
    }

    @Test fun aWhatsAppChannelIsAddedPatchedAndRemoved() {
        openGulfDealer()
        compose.clickBelow("Gulf Timepieces LLC", "WhatsApp channels")
        compose.waitForText("Dubai Watch Traders")
        compose.typeInto("Search known channels", "Gulf")
        compose.clickText("Gulf Luxury Exchange - 120363042222@g.us")
        compose.clickInDialog("Save channel")
        compose.waitForText("JID: 120363042222@g.us")
        // Both lambdas read the rows again on each call, so the waits below see updates from the
        // server.
        val channels = { dealer.rows("channels") }
        val added = { channels().firstOrNull { it["channelJid"] == "120363042222@g.us" } }
        assertEquals(true, added()?.get("isActive"))

        // Clicks the switch below the channel's JID inside the dialog, not in the list behind it.
        compose.clickBelow("JID: 120363042222@g.us", isToggleable() and hasAnyAncestor(isDialog()), inList = false)
        // Turning the switch off sets isActive to false on the server.
        compose.waitFor { added()?.get("isActive") == false }

        // Removing the channel leaves only the dealer's seed channel.
        compose.clickBelow("JID: 120363042222@g.us", hasText("Remove") and hasAnyAncestor(isDialog()), inList = false)
        compose.waitForGone("JID: 120363042222@g.us")
        assertEquals(listOf("120363041111@g.us"), channels().map { it["channelJid"] })
    }
}
