/*
 * Drives AppFirebaseMessagingService directly under Robolectric. onMessageReceived turns a
 * data-only RemoteMessage into a posted notification, and the tap intent from that notification is
 * then launched into MainActivity. onNewToken registers a device endpoint on the test server,
 * which logout must revoke before it signs out. A session is stored before the service or activity
 * starts, and screen state is awaited by polling semantics queries for up to 10 s.
 */
package com.rentador.android.notifications

import android.Manifest
import android.app.NotificationManager
import android.content.Context
import android.os.Looper
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.hasScrollToNodeAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isSelected
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollToNode
import androidx.test.core.app.ActivityScenario
import com.google.firebase.messaging.RemoteMessage
import com.rentador.android.apptest.TestApp
import com.rentador.android.testing.AppTestRunner
import com.rentador.android.testing.StandIn.server
import com.rentador.android.ui.MainActivity
import com.rentador.android.ui.MainActivity.Companion.notificationLaunchTarget
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/** Push: a message becomes a notification that opens MainActivity at its target; the device endpoint follows the session. */
@RunWith(AppTestRunner::class)
@Config(qualifiers = "w411dp-h891dp-xhdpi")
class PushNotificationTest {
    /**
     * The empty rule launches nothing itself; the tests start MainActivity through
     * ActivityScenario and the rule attaches to it.
     */
    @get:Rule val compose = createEmptyComposeRule()

    /**
     * Matches nodes whose semantics Role is Tab, so a tab label is told apart from the same text
     * elsewhere on screen.
     */
    private val isTab = SemanticsMatcher("is a tab") { it.config.getOrNull(SemanticsProperties.Role) == Role.Tab }

    /**
     * Polls for at least one matching node and throws once 10 s pass without one.
     */
    private fun waitFor(matcher: SemanticsMatcher) =
        compose.waitUntil(timeoutMillis = 10_000) { compose.onAllNodes(matcher).fetchSemanticsNodes().isNotEmpty() }

    /**
     * Builds and creates a new service instance on each call, the way the platform would start it.
     */
    private fun service() = Robolectric.buildService(AppFirebaseMessagingService::class.java).create().get()

    @Test fun aPushMessageShowsANotificationWhoseTapOpensItsTarget() {
        // An admin session is stored so the Admin tab that the deep link targets exists.
        TestApp.storeSession("admin")
        // Every field travels in the data map: title, body, event type and deep link all come from
        // there.
        val message = RemoteMessage.Builder("fcm@test").setMessageId("m-1").setData(
            mapOf(
                "notificationId" to "ntf-3",
                "eventType" to "dealer.registration.pending_review",
                "deepLink" to "app://admin?tab=dealers",
                "title" to "New dealer registration",
                "body" to "Marina Time applied for dealer access.",
            )
        ).build()

        // Called directly, so no delivery path is involved; the notification is posted
        // synchronously before the next line runs.
        service().onMessageReceived(message)

        val manager = TestApp.application.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        // single() fails unless exactly one notification was posted.
        val notification = shadowOf(manager).allNotifications.single()
        // This event type goes to the admin activity channel.
        assertEquals(NotificationChannels.ADMIN_ACTIVITY, notification.channelId)
        assertEquals("New dealer registration", shadowOf(notification).contentTitle)
        assertEquals("Marina Time applied for dealer access.", shadowOf(notification).contentText)

        // savedIntent is the Intent wrapped in the PendingIntent, launched exactly as a tap would
        // send it.
        val tap = shadowOf(notification.contentIntent).savedIntent
        ActivityScenario.launch<MainActivity>(tap).use { scenario ->
            // The Admin tab opens on its Dealers sub-tab with the registration to review.
            waitFor(hasText("Dealers") and isSelected())
            // The deep link also chose the Admin tab itself, not just its sub-tab.
            compose.onNode(hasText("Admin") and isTab and isSelected()).assertExists()
            // Substring match, since the row text holds more than the dealer's name.
            waitFor(hasText("Marina Time", substring = true))
            // The target is consumed: the activity's intent no longer carries it.
            scenario.onActivity { assertNull(it.intent.notificationLaunchTarget()) }
        }
    }

    @Test fun aNewTokenRegistersTheDeviceEndpointAndLogoutRevokesIt() {
        // Granted up front so the app's notification permission check passes and the token is
        // registered.
        shadowOf(TestApp.application).grantPermissions(Manifest.permission.POST_NOTIFICATIONS)
        // The dealer session is the user the endpoint must be registered for.
        TestApp.storeSession("dealer")
        ActivityScenario.launch(MainActivity::class.java).use {
            // Waits for the main screen, so the session is loaded before the token arrives.
            waitFor(hasText("Profile") and isTab)

            service().onNewToken("fcm-token-1")

            // The main looper is idled inside each poll so that queued main-thread work runs
            // between checks of the server's endpoint list.
            compose.waitUntil(timeoutMillis = 10_000) { shadowOf(Looper.getMainLooper()).idle(); server.endpoints.any { it["token"] == "fcm-token-1" } }
            // Exactly one endpoint must carry this token.
            val endpoint = server.endpoints.single { it["token"] == "fcm-token-1" }
            assertEquals("user-dealer", endpoint["userId"])
            assertEquals("android", endpoint["platform"])
            // A new registration starts out not revoked.
            assertEquals(false, endpoint["revoked"])

            // Reaches Log out through Profile, then Account, then a scroll to the button.
            compose.onNode(hasText("Profile") and isTab).performClick()
            compose.onNodeWithText("Account").performClick()
            compose.onNode(hasScrollToNodeAction()).performScrollToNode(hasText("Log out"))
            compose.onNodeWithText("Log out").performClick()

            // The revoke is asked for before the logout call (the sign-out screen's own permission re-check may register the token again meanwhile).
            compose.waitUntil(timeoutMillis = 10_000) {
                shadowOf(Looper.getMainLooper()).idle()
                // indexOf gives -1 for a missing entry. The check holds only when the DELETE is
                // logged and comes before the logout: DELETE at 4 and logout at 6 gives 4 in 0..5.
                // With no logout yet the range is empty. The log is read under its lock because
                // server threads append to it.
                synchronized(server.requestLog) { server.requestLog.indexOf("DELETE api/notifications/endpoints/${endpoint["id"]}") in 0 until server.requestLog.indexOf("POST api/auth/logout") }
            }
            // Signing out returns to the login screen.
            waitFor(hasText("Sign in"))
        }
    }
}
