/*
 * Walks one staff user through its whole life in the Admin Users sub-tab: an empty save that is
 * refused, creation, an edit that also deactivates the user, finding the user again under the
 * Inactive filter, and deletion. Each step is checked on screen and in the server object's users
 * list. The test keeps a reference to the created user's map and polls it, so it relies on UI
 * actions changing that same map.
 */
package com.rentador.android.ui.admin

import androidx.compose.ui.test.hasAnyAncestor
import androidx.compose.ui.test.isDialog
import androidx.compose.ui.test.isToggleable
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import com.rentador.android.testing.AppTestRunner
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.annotation.Config

@RunWith(AppTestRunner::class)
// 320dp wide: at a greater width a dialog (the update prompt too) can keep Compose from idling under Robolectric (robolectric#8460).
@Config(qualifiers = "w320dp-h891dp-xhdpi")
class AdminUsersTest {
    @get:Rule val compose = createEmptyComposeRule()

    @Test fun aStaffUserIsCreatedEditedDisabledAndDeleted() {
        compose.openAdminTab("Users")
        compose.waitForText("@moderator")

        compose.clickText("Add user")
        compose.clickInDialog("Save")
        compose.waitForText("Fill in username, e-mail and password.")
        // requestLog is read under its own lock because network calls run on other threads; the
        // absence of a create request shows the empty form was refused before reaching the server.
        assertFalse(synchronized(server.requestLog) { server.requestLog.contains("POST api/admin/users") })

        compose.typeInto("Username", "clerk")
        compose.typeInto("Email", "clerk@rentador.test")
        compose.typeInto("Password", "Temp#Pass2025")
        // The typed password is expected to be visible as text in the dialog.
        compose.onNodeWithText("Temp#Pass2025").assertExists()
        compose.clickInDialog("Save")
        compose.waitForText("User created; they must change the temporary password at first sign-in")
        compose.waitForText("@clerk")
        val clerk = server.users.first { it["username"] == "clerk" }
        // A new staff user is expected to get the moderator role, keep the typed temporary
        // password and be flagged to change it.
        assertEquals(listOf("moderator", "Temp#Pass2025", true), listOf(clerk["role"], clerk["password"], clerk["forcePasswordChange"]))

        compose.clickBelow("@clerk", "Edit")
        compose.typeInto("Email", "clerk.desk@rentador.test")
        // onNode requires exactly one match, so the dialog holds a single toggle; the wait below
        // shows that clicking it makes the user inactive.
        compose.onNode(isToggleable() and hasAnyAncestor(isDialog())).performClick()
        compose.clickInDialog("Save")
        compose.waitFor { clerk["isActive"] == false }
        assertEquals("clerk.desk@rentador.test", clerk["email"])
        // Once the user is inactive, it leaves the default list and reappears only after the
        // Inactive filter is chosen.
        compose.waitForGone("@clerk")
        compose.clickText("Inactive")
        compose.waitForText("@clerk")

        compose.clickBelow("@clerk", "Delete")
        compose.clickInDialog("Delete")
        // The wait is on the server first, so the deletion is known to have reached it before the
        // confirmation text is checked.
        compose.waitFor { server.users.none { it["username"] == "clerk" } }
        compose.waitForText("User clerk deleted")
        compose.waitForGone("@clerk")
    }
}
