/*
 * Drives the app's admin area and checks it against the shared server object's data: the
 * Statistics sub-tab's figures, a dealer session that shows no admin entries, and notification
 * launch targets that each select the matching admin sub-tab. Each test stores a session and then
 * launches MainActivity itself. The admin test kit's helpers do the waiting, clicking and reading
 * of on-screen values.
 */
package com.rentador.android.ui.admin

import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isSelected
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import com.rentador.android.apptest.TestApp
import com.rentador.android.testing.AppTestRunner
import com.rentador.android.ui.MainActivity
import com.rentador.android.ui.NotificationLaunchTarget
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.annotation.Config

@RunWith(AppTestRunner::class)
// 320dp wide: at a greater width a dialog (the update prompt too) can keep Compose from idling under Robolectric (robolectric#8460).
@Config(qualifiers = "w320dp-h891dp-xhdpi")
class AdminScreenTest {
    /**
     * The rule is created empty, so it starts no activity of its own; each test launches
     * MainActivity through ActivityScenario after storing its session.
     */
    @get:Rule val compose = createEmptyComposeRule()

    @Test fun statisticsShowTheServersCounts() {
        compose.openAdminTab("Statistics")
        compose.waitForText("Overall")
        // valueBeside returns the text to the right of the label on the same row, so each expected
        // count is compared as its decimal string.
        assertEquals(server.offers.size.toString(), compose.valueBeside("Sale offers"))
        // Messages is expected to be the sum of messages, offers and search requests; for example,
        // 5 messages, 3 offers and 2 requests must show 10.
        assertEquals((server.messages.size + server.offers.size + server.table("requests").size).toString(), compose.valueBeside("Messages"))
        assertEquals(server.table("requests").size.toString(), compose.valueBeside("Search requests"))
        assertEquals(server.table("groups").size.toString(), compose.valueBeside("Groups"))
    }

    @Test fun aDealerSeesNoAdminTab() {
        TestApp.storeSession("dealer")
        ActivityScenario.launch(MainActivity::class.java)
        // Waiting for Profile first makes sure the main screen has composed, so the zero counts
        // below cannot come from a screen that is still empty.
        compose.waitForText("Profile")
        assertEquals(0, compose.onAllNodesWithText("Admin").fetchSemanticsNodes().size)
        assertEquals(0, compose.onAllNodesWithText("Analytics").fetchSemanticsNodes().size)
    }

    @Test fun notificationTargetsOpenTheirAdminTab() {
        TestApp.storeSession("admin")
        // The targets differ in which fields are set (id, type and link; type only; link only),
        // and each is paired with the sub-tab name that must end up selected.
        val targets = listOf(
            NotificationLaunchTarget("ntf-3", "dealer.registration.pending_review", "app://admin?tab=dealers") to "Dealers",
            NotificationLaunchTarget(null, "dealer.access_lead.submitted", null) to "Leads",
            NotificationLaunchTarget(null, null, "app://admin?tab=billing") to "Billing plans",
        )
        for ((target, tab) in targets) {
            val intent = MainActivity.notificationIntent(ApplicationProvider.getApplicationContext(), target)
            // use closes each activity before the next target is launched.
            ActivityScenario.launch<MainActivity>(intent).use {
                // The node must both show the tab name and be selected, so a tab that is visible
                // but not selected does not pass.
                compose.waitFor { compose.onAllNodes(hasText(tab) and isSelected()).fetchSemanticsNodes().isNotEmpty() }
            }
        }
    }
}
