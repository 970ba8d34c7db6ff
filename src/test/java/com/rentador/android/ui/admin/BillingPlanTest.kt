/*
 * Checks billing plan management from start to finish. An admin adds a plan, has an incomplete
 * save refused, completes and saves it, renames it, and later deactivates it. After each stage, a
 * dealer session reads the profile's plan selector to see whether the plan is offered.
 * asAdminOnBillingPlans and dealerSeesPlan each store a session, launch MainActivity and close it
 * again, so the test switches roles by relaunching. UI labels come from string resources through
 * s, while server-returned text such as error messages and plan names is matched literally.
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
import androidx.compose.ui.test.performTextReplacement
import androidx.test.core.app.ActivityScenario
import com.rentador.android.R
import com.rentador.android.apptest.TestApp
import com.rentador.android.testing.AppTestRunner
import com.rentador.android.testing.StandIn
import com.rentador.android.ui.MainActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.annotation.Config

@RunWith(AppTestRunner::class)
// 320dp wide: at a greater width a text field in a dialog never lets Compose idle under Robolectric (robolectric#8460).
@Config(qualifiers = "w320dp-h891dp-xhdpi")
class BillingPlanTest {
    @get:Rule val compose = createEmptyComposeRule()
    /**
     * The plan rows this object returns are polled in place, which lets the deactivation step wait
     * on a single field of the weekly row.
     */
    private val server = StandIn.server

    @Test fun planIsAddedEditedAndDeactivatedAndTheProfilesPlanListFollows() {
        asAdminOnBillingPlans {
            tap(s(R.string.admin_billing_plans_add))
            type(R.string.admin_billing_plans_field_name, "Weekly")
            // A refused save keeps the editor open with what was typed.
            onAllNodesWithText(s(R.string.admin_billing_plans_save)).onLast().performClick()
            await("Plan code is required")
            // The name field still holding Weekly shows that the typed value survived the refusal.
            onNode(hasSetTextAction() and hasText("Weekly")).assertExists()
            // type replaces the field's text, so each field ends up holding exactly the value
            // given here.
            type(R.string.admin_billing_plans_field_code, "weekly")
            type(R.string.admin_billing_plans_field_duration, "7")
            type(R.string.admin_billing_plans_field_stripe_price_id, "price_weekly")
            type(R.string.admin_billing_plans_field_stripe_amount, "29")
            type(R.string.admin_billing_plans_field_stripe_currency, "usd")
            type(R.string.admin_billing_plans_field_usdt_amount, "29")
            onAllNodesWithText(s(R.string.admin_billing_plans_save)).onLast().performClick()
            await("Weekly")

            // The Edit button is chosen by a sibling that shows the plan code, so it belongs to
            // the weekly card and not to Monthly's.
            onNode(hasText(s(R.string.admin_button_edit)) and hasAnySibling(hasText("weekly"))).performScrollTo().performClick()
            type(R.string.admin_billing_plans_field_name, "Weekly Pass")
            onAllNodesWithText(s(R.string.admin_billing_plans_save)).onLast().performClick()
            await("Weekly Pass")
        }
        val weekly = server.table("plans").single { it["code"] == "weekly" }
        // The currency typed as usd ends up upper case in the stored row, and the duration typed
        // as text is stored as the number 7.
        assertEquals(listOf("Weekly Pass", 7, "USD", true), listOf(weekly["name"], weekly["durationDays"], weekly["stripeCurrency"], weekly["isActive"]))
        assertTrue(dealerSeesPlan("Weekly Pass"))

        asAdminOnBillingPlans {
            onNode(hasText(s(R.string.admin_button_deactivate)) and hasAnySibling(hasText("weekly"))).performScrollTo().performClick()
            // The test waits on the server row itself before waiting for the card's button to
            // switch to Activate.
            waitUntil(10_000) { weekly["isActive"] == false }
            await(s(R.string.admin_button_activate))
        }
        assertFalse(dealerSeesPlan("Weekly Pass"))
    }

    /**
     * Resolves a string resource through the test application, so the matchers use the app's own
     * labels.
     */
    private fun s(id: Int) = TestApp.application.getString(id)

    /**
     * Fails with a timeout if no node shows the text within 10 000 ms.
     */
    private fun ComposeTestRule.await(text: String) =
        waitUntil(10_000) { onAllNodesWithText(text).fetchSemanticsNodes().isNotEmpty() }

    /**
     * Clicks the first node that shows the text. Turn scroll off for nodes outside any scrollable
     * container, such as the bottom tabs, because performScrollTo fails there.
     */
    private fun ComposeTestRule.tap(text: String, scroll: Boolean = true) {
        await(text)
        onAllNodesWithText(text).onFirst().apply { if (scroll) performScrollTo() }.performClick()
    }

    /**
     * Replaces the text of the field labelled with the given resource; exactly one settable node
     * may carry that label.
     */
    private fun ComposeTestRule.type(label: Int, text: String) =
        onNode(hasSetTextAction() and hasText(s(label))).performScrollTo().performTextReplacement(text)

    /**
     * Opens Admin and then the billing sub-tab, and waits for the seeded Monthly plan so that
     * steps run on a loaded list; use closes the activity afterwards.
     */
    private fun asAdminOnBillingPlans(steps: ComposeTestRule.() -> Unit) {
        TestApp.storeSession("admin")
        ActivityScenario.launch(MainActivity::class.java).use {
            compose.tap(s(R.string.main_admin), scroll = false)
            compose.tap(s(R.string.admin_tab_billing))
            compose.await("Monthly")
            compose.steps()
        }
    }

    /** Whether the dealer's profile offers [plan] in its plan list (read once the list shows Monthly). */
    private fun dealerSeesPlan(plan: String): Boolean {
        // The session is switched before launch, so the profile shown belongs to the dealer.
        TestApp.storeSession("dealer")
        return ActivityScenario.launch(MainActivity::class.java).use {
            compose.tap(s(R.string.main_profile), scroll = false)
            compose.await(s(R.string.profile_subscription_title))
            // onLast picks the subscription entry when its title shows more than once; clicking it
            // opens the plan selector.
            compose.onAllNodesWithText(s(R.string.profile_subscription_title)).onLast().performScrollTo().performClick()
            compose.await(s(R.string.profile_plan_selector_label))
            // Once Monthly is shown, the options are loaded, so a missing plan means it is not
            // offered rather than not yet loaded.
            compose.await("Monthly")
            // This check is the value of the use block, and it is returned after the activity
            // closes.
            compose.onAllNodesWithText(plan).fetchSemanticsNodes().isNotEmpty()
        }
    }
}
