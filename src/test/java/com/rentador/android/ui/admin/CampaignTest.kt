/*
 * Exercises the Announcements sub-tab. One test drafts a campaign: an empty title is refused, then
 * the dealers-with-access audience is chosen, the draft is previewed, saved and updated in place,
 * and finally sent, after which only the dealer with a current subscription has it. The other test
 * sends a seeded draft whose audience is empty, sees the server's refusal and cancels the draft.
 * Both tests change the server object's data before opening the screen, and the assertions read
 * its tables, request log and notifications directly. type appends with performTextInput, so each
 * field is typed only once.
 */
package com.rentador.android.ui.admin

import androidx.compose.ui.test.hasAnySibling
import androidx.compose.ui.test.hasContentDescription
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
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.annotation.Config
import java.time.Instant

@RunWith(AppTestRunner::class)
@Config(qualifiers = "w411dp-h891dp-xhdpi")
class CampaignTest {
    @get:Rule val compose = createEmptyComposeRule()
    private val server = StandIn.server

    @Test fun campaignIsCreatedPreviewedSentAndLandsInItsAudiencesInbox() {
        // Dana gets dealer access, so she is in "active dealers with access"; Hassan's access has lapsed.
        server.users.first { it["username"] == "dealer" }["subscription"] =
            linkedMapOf<String, Any?>("status" to "active", "provider" to "manual", "expiresAt" to Instant.now().plusSeconds(30 * 86_400).toString())
        compose.openAnnouncements()
        compose.tap(s(R.string.admin_announcements_create_draft))

        // The editor refuses an empty title before anything reaches the server.
        compose.onAllNodesWithText(s(R.string.admin_announcements_save_draft)).onLast().performClick()
        compose.await("Title is required")
        // With no create request in the log, the empty-title check is shown to happen in the app.
        assertTrue(server.requestLog.none { it == "POST api/admin/notification-campaigns" })

        compose.type(s(R.string.admin_announcements_title_label), "Market closed Friday")
        compose.type(s(R.string.admin_announcements_body_label), "The feed pauses for the holiday.")
        // The audience switches are the editor's only toggles: admins first, then dealers with access.
        compose.onAllNodes(isToggleable()).onLast().performScrollTo().performClick()
        compose.tap(s(R.string.admin_announcements_preview_button), scroll = false)
        compose.await(s(R.string.admin_announcements_preview_title))
        // Exactly one preview request shows the preview came from the server and was asked for
        // once.
        assertEquals(1, (server.requestLog.count { it == "POST api/admin/notification-campaigns/preview" }))
        compose.onAllNodesWithText(s(R.string.admin_announcements_save_draft)).onLast().performClick()
        // The wait on the server's campaigns table comes before the snackbar check, so the draft
        // is known to be stored.
        compose.waitUntil(10_000) { server.table("campaigns").isNotEmpty() }
        compose.await("Campaign saved as draft")
        // The editor now holds the saved draft: saving again updates it rather than creating a second one.
        compose.await(s(R.string.admin_announcements_edit_draft))
        compose.onAllNodesWithText(s(R.string.admin_announcements_save_changes)).onLast().performClick()
        // A PATCH to the campaign's path, with the table still holding one row, shows the second
        // save updated the draft instead of creating another.
        compose.waitUntil(10_000) { server.requestLog.any { it.startsWith("PATCH api/admin/notification-campaigns/") } }
        assertEquals(1, server.table("campaigns").size)
        // The close button next to the edit-draft title dismisses the editor, so the list's send
        // action can be reached.
        compose.onNode(hasContentDescription(s(R.string.common_close)) and hasAnySibling(hasText(s(R.string.admin_announcements_edit_draft)))).performClick()

        compose.tap(s(R.string.admin_announcements_send_now))
        // The first tap shows a confirmation; the last node with the same label is the button that
        // confirms it.
        compose.onAllNodesWithText(s(R.string.admin_announcements_send_now)).onLast().performClick()
        // One recipient: only the dealer given a current subscription above falls in the chosen
        // audience.
        compose.await("Campaign sent to 1 recipient(s)")
        assertEquals("sent", server.table("campaigns").single()["status"])

        // The dealer's own inbox, read through the app's API client, holds it; the lapsed dealer's does not.
        TestApp.storeSession("dealer")
        // runBlocking calls the app's API client directly under the dealer session just stored,
        // without going through the UI.
        val inbox = runBlocking { TestApp.graph.apiService().getNotifications() }
        assertTrue(inbox.data.any { it.title == "Market closed Friday" })
        // The other dealer is checked in the server's own notification list, so no second session
        // switch is needed.
        assertTrue(server.notifications.none { it["userId"] == "user-dealer2" && it["title"] == "Market closed Friday" })
    }

    @Test fun draftNobodyCanReceiveIsRefusedOnSendAndCancelled() {
        // No dealer has access in the seed, so this audience is empty.
        server.table("campaigns") += linkedMapOf<String, Any?>(
            "id" to "cmp-1", "campaignKey" to "campaign-1", "status" to "draft", "title" to "Spring update", "body" to "New groups are live.",
            "audienceSegments" to listOf("active_dealers_with_access"), "deliveryMode" to "inbox_only", "stats" to mapOf<String, Any?>(),
            "createdAt" to Instant.now().toString(), "updatedAt" to Instant.now().toString(),
        )
        compose.openAnnouncements()
        compose.await("Spring update")
        compose.tap(s(R.string.admin_announcements_send_now))
        compose.onAllNodesWithText(s(R.string.admin_announcements_send_now)).onLast().performClick()
        // The server's reason for the refusal reaches the list, and the draft stays a draft.
        compose.await("Nobody is in this audience right now")
        // The refused send leaves the status unchanged.
        assertEquals("draft", server.table("campaigns").single()["status"])

        compose.tap(s(R.string.admin_announcements_cancel_campaign))
        // Cancelling also asks for confirmation, and the last node with the label confirms it.
        compose.onAllNodesWithText(s(R.string.admin_announcements_cancel_campaign)).onLast().performClick()
        compose.await("Campaign cancelled")
        assertEquals("cancelled", server.table("campaigns").single()["status"])
    }

    private fun s(id: Int) = TestApp.application.getString(id)

    private fun ComposeTestRule.await(text: String) =
        waitUntil(10_000) { onAllNodesWithText(text).fetchSemanticsNodes().isNotEmpty() }

    private fun ComposeTestRule.tap(text: String, scroll: Boolean = true) {
        await(text)
        onAllNodesWithText(text).onFirst().apply { if (scroll) performScrollTo() }.performClick()
    }

    /**
     * Appends to the labelled field, so calling it twice on one field would join the two texts.
     */
    private fun ComposeTestRule.type(label: String, text: String) =
        onNode(hasSetTextAction() and hasText(label)).performTextInput(text)

    /**
     * The scenario is not kept or closed, so the activity stays open for the rest of the test.
     */
    private fun ComposeTestRule.openAnnouncements() {
        TestApp.storeSession("admin")
        ActivityScenario.launch(MainActivity::class.java)
        tap(s(R.string.main_admin), scroll = false)
        tap(s(R.string.admin_tab_announcements))
    }
}
