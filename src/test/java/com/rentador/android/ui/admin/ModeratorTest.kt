/*
 * Checks what a moderator session sees in the Admin workspace. The first test trims the
 * permissions list on the server's moderator user before launch, then checks which section labels
 * appear and which are absent. The second test approves a pending dealer with a reason, confirms
 * the change in that user's verification map, then filters leads by name. Searching goes through
 * search, which types into the moderator search field and presses the button beside it.
 */
package com.rentador.android.ui.admin

import androidx.compose.ui.test.hasAnySibling
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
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
import org.robolectric.annotation.Config

@RunWith(AppTestRunner::class)
// 320dp wide: at a greater width a text field in a dialog never lets Compose idle under Robolectric (robolectric#8460).
@Config(qualifiers = "w320dp-h891dp-xhdpi")
class ModeratorTest {
    @get:Rule val compose = createEmptyComposeRule()
    private val server = StandIn.server

    @Test fun moderatorSeesTheSectionsTheirPermissionsAllow() {
        // Leads are taken away from this moderator; referrals and account deletions were never theirs.
        val moderator = server.users.first { it["username"] == "moderator" }
        // Only leads:view is removed; the other permissions stay, in a new list stored on the
        // user.
        moderator["permissions"] = (moderator["permissions"] as List<*>).filter { it != "leads:view" }
        compose.openWorkspace()
        // The first allowed section, statistics, opens with the server's user counts.
        compose.await(s(R.string.business_total_accounts))
        // The label of each allowed section must appear somewhere on screen.
        for (id in listOf(R.string.admin_tab_statistics, R.string.admin_tab_dealers, R.string.admin_tab_mismatches, R.string.dealer_report_admin_title)) {
            compose.await(s(id))
        }
        for (id in listOf(R.string.admin_tab_leads, R.string.admin_tab_referrals, R.string.account_deletion_admin_title)) {
            // The label is passed as the assertion message, so a failure names the section that
            // showed up.
            assertTrue(s(id), compose.onAllNodesWithText(s(id)).fetchSemanticsNodes().isEmpty())
        }
    }

    @Test fun moderatorApprovesADealerAndFindsALead() {
        compose.openWorkspace()
        compose.tap(s(R.string.admin_tab_dealers))
        compose.await("Harbour Horology")
        compose.search("Marina")
        // The search must hide the other dealer before the approve button is tapped, so the tap
        // reaches the searched dealer's card.
        compose.gone("Harbour Horology")
        compose.tap(s(R.string.admin_dealers_action_approve))
        // The reason typed here is expected back as the verification notes.
        compose.onNode(hasSetTextAction() and hasText(s(R.string.admin_dealers_reason_label))).performTextInput("Licence matches the registry")
        compose.onAllNodesWithText(s(R.string.save)).onLast().performClick()
        // The verification map is read once and then polled, so the wait relies on the server
        // updating this same map.
        val verification = server.users.first { it["username"] == "newdealer" }["verification"] as Map<*, *>
        compose.waitUntil(10_000) { verification["status"] == "approved" }
        // The approve button disappears once the dealer is approved.
        compose.gone(s(R.string.admin_dealers_action_approve))
        assertEquals("Licence matches the registry", verification["notes"])

        compose.tap(s(R.string.admin_tab_leads))
        compose.await("Al Noor Watches")
        compose.search("Victoria")
        // As with dealers, searching leaves only matching leads on screen.
        compose.gone("Al Noor Watches")
        compose.await("Victoria Time HK")
    }

    private fun s(id: Int) = TestApp.application.getString(id)

    private fun ComposeTestRule.await(text: String) =
        waitUntil(10_000) { onAllNodesWithText(text).fetchSemanticsNodes().isNotEmpty() }

    /**
     * Waits until no node shows the text, failing after 10 000 ms.
     */
    private fun ComposeTestRule.gone(text: String) =
        waitUntil(10_000) { onAllNodesWithText(text).fetchSemanticsNodes().isEmpty() }

    private fun ComposeTestRule.tap(text: String, scroll: Boolean = true) {
        await(text)
        onAllNodesWithText(text).onFirst().apply { if (scroll) performScrollTo() }.performClick()
    }

    /**
     * The search button is identified by having a text field as a sibling, which tells it apart
     * from other nodes labelled with the same word.
     */
    private fun ComposeTestRule.search(query: String) {
        onNode(hasSetTextAction() and hasText(s(R.string.moderator_search_field))).performTextInput(query)
        onNode(hasText(s(R.string.search)) and hasAnySibling(hasSetTextAction())).performClick()
    }

    /**
     * No sub-tab is tapped; the first test shows the first allowed section opening on its own.
     */
    private fun ComposeTestRule.openWorkspace() {
        TestApp.storeSession("moderator")
        ActivityScenario.launch(MainActivity::class.java)
        tap(s(R.string.main_admin), scroll = false)
    }
}
