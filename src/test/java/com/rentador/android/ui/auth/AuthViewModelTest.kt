package com.rentador.android.ui.auth

import android.os.Looper
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.test.performClick
import androidx.lifecycle.ViewModelProvider
import androidx.test.core.app.ActivityScenario
import com.rentador.android.apptest.TestApp
import com.rentador.android.testing.AppTestRunner
import com.rentador.android.testing.StandIn.server
import com.rentador.android.ui.MainActivity
import com.rentador.android.ui.viewmodels.AuthViewModel
import com.rentador.stub.obj
import java.time.Duration
import java.time.Instant
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/** The rules AuthViewModel's jobs rest on, through the app's own view model and repository against the stand-in. */
@RunWith(AppTestRunner::class)
@Config(qualifiers = "w411dp-h891dp-xhdpi")
class AuthViewModelTest {
    @get:Rule(order = 0) val noCredentialProvider = NoCredentialProvider()
    @get:Rule(order = 1) val compose = createEmptyComposeRule()

    private lateinit var scenario: ActivityScenario<MainActivity>

    /** Starts the app and returns the AuthViewModel its navigation uses. */
    private fun launch(): AuthViewModel {
        scenario = ActivityScenario.launch(MainActivity::class.java)
        lateinit var viewModel: AuthViewModel
        scenario.onActivity { viewModel = ViewModelProvider(it)[AuthViewModel::class.java] }
        return viewModel
    }

    /** Starts the app with the dealer's stored session and waits until its restore has loaded billing and notifications. */
    private fun launchSignedIn(): AuthViewModel {
        TestApp.storeSession("dealer")
        val viewModel = launch()
        waitFor { viewModel.uiState.value.billingConfig != null && viewModel.uiState.value.notificationsUnreadCount == 2 }
        return viewModel
    }

    /** Waits for [condition] on the view model's state, letting the main thread run the results that arrive. */
    private fun waitFor(condition: () -> Boolean) =
        compose.waitUntil(timeoutMillis = 10_000) { shadowOf(Looper.getMainLooper()).idle(); condition() }

    /** Lets the view model's timers (the billing poll's pauses) run [seconds] further. */
    private fun pass(seconds: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds))

    private val dealer get() = server.users.first { it["username"] == "dealer" }

    private fun billingCallsRunning() =
        TestApp.graph.okHttpClient().dispatcher.runningCalls().count { it.request().url.encodedPath.startsWith("/api/billing/") }

    /** Lets [seconds] pass and checks that no billing read was made meanwhile, nor is on its way. */
    private fun assertNoBillingPollFor(seconds: Long) {
        waitFor { billingCallsRunning() == 0 }
        val reads = requests("GET api/billing/config")
        pass(seconds)
        assertEquals(0, billingCallsRunning())
        assertEquals(reads, requests("GET api/billing/config"))
    }

    @Test fun aFailedSessionRestoreIsRetriedWhenTheServiceIsBack() {
        TestApp.storeSession("dealer")
        server.available = false
        val viewModel = launch()
        waitFor { viewModel.uiState.value.error != null }
        assertFalse(viewModel.isAuthenticated.value)

        // The availability host's recovery asks the view model to retry the failed restore.
        server.available = true
        compose.onNodeWithTag("service-retry").performClick()
        waitFor { viewModel.isAuthenticated.value && viewModel.uiState.value.notificationsUnreadCount == 2 }
        assertNull(viewModel.uiState.value.error)

        // Once restored there is nothing to retry: a new restore would sign out first.
        viewModel.retrySessionRestoreIfNeeded()
        assertTrue(viewModel.isAuthenticated.value)
    }

    @Test fun billingPollingStopsWhenThePaymentSettlesOrTheScreenLeaves() {
        val viewModel = launchSignedIn()

        viewModel.startSubscriptionPaymentUsdt()
        waitFor { viewModel.uiState.value.billingUsdtInvoice != null && viewModel.uiState.value.billingProcessing }
        val invoiceId = viewModel.uiState.value.billingUsdtInvoice!!.id

        // The transfer is confirmed at the server (by test code: the stand-in never completes a payment).
        synchronized(server) {
            server.table("transactions").first { it["id"] == invoiceId }["status"] = "paid"
            dealer.obj("subscription").putAll(mapOf(
                "status" to "active", "provider" to "usdt_trc20", "planCode" to "monthly", "lastTransactionId" to invoiceId,
                "expiresAt" to Instant.now().plus(Duration.ofDays(30)).toString(),
            ))
        }
        pass(3)
        waitFor { !viewModel.uiState.value.billingProcessing }
        assertEquals("Your subscription is active.", viewModel.uiState.value.billingInfo)
        assertNoBillingPollFor(30)

        // A card checkout polls until the screen goes away.
        viewModel.startSubscriptionPaymentStripe()
        waitFor { viewModel.uiState.value.billingCheckoutUrl != null }
        val readsBefore = requests("GET api/billing/transactions")
        pass(3)
        waitFor { requests("GET api/billing/transactions") > readsBefore }
        scenario.close()
        assertNoBillingPollFor(30)
    }

    @Test fun aPendingUsdtInvoiceForAnotherPlanIsShownAndCanBeCanceled() {
        val open = linkedMapOf<String, Any?>(
            "id" to "tx-open", "userId" to "user-dealer", "provider" to "usdt_trc20", "status" to "pending", "planCode" to "monthly",
            "planName" to "Monthly", "amount" to 99.0021, "currency" to "USDT", "network" to "TRON", "toAddress" to "TQn9Y2khEsLJW1ChVWFMSMeRDow5KcbLSE",
            "createdAt" to server.now(), "expiresAt" to Instant.now().plus(Duration.ofMinutes(30)).toString(),
        )
        server.table("transactions") += open
        val viewModel = launchSignedIn()

        viewModel.selectBillingPlan("quarterly")
        viewModel.startSubscriptionPaymentUsdt()
        waitFor { viewModel.uiState.value.billingPendingUsdtConflict != null && !viewModel.uiState.value.billingLoading }
        val conflict = viewModel.uiState.value.billingPendingUsdtConflict!!
        assertEquals("tx-open", conflict.existingInvoice?.id)
        assertEquals("quarterly", conflict.requestedPlanCode)
        assertTrue(viewModel.uiState.value.showUsdtInvoiceDialog)
        assertEquals(1, server.table("transactions").count { it["userId"] == "user-dealer" && it["provider"] == "usdt_trc20" })

        viewModel.cancelPendingUsdtInvoiceConflict()
        waitFor { viewModel.uiState.value.billingPendingUsdtConflict == null && !viewModel.uiState.value.billingActionLoading }
        assertEquals("The USDT invoice was canceled.", viewModel.uiState.value.billingInfo)
        assertEquals("canceled", open["status"])

        viewModel.startSubscriptionPaymentUsdt()
        waitFor { viewModel.uiState.value.billingUsdtInvoice?.planCode == "quarterly" }
        assertNotNull(server.table("transactions").firstOrNull { it["planCode"] == "quarterly" && it["status"] == "pending" })
    }

    @Test fun aNotificationRefreshLeavesARunningReadAloneUnlessForced() {
        val viewModel = launchSignedIn()
        val dispatcher = TestApp.graph.okHttpClient().dispatcher
        fun unreadCountCalls() = (dispatcher.runningCalls() + dispatcher.queuedCalls()).filter { it.request().url.encodedPath.endsWith("unread-count") }

        // Holding the stand-in keeps each read running while the next refresh is asked for.
        synchronized(server) {
            viewModel.refreshNotifications()
            val running = unreadCountCalls().single()
            viewModel.refreshNotifications()
            assertEquals(listOf(running), unreadCountCalls())
            assertFalse(running.isCanceled())

            viewModel.refreshNotifications(force = true)
            assertTrue(running.isCanceled())
            assertFalse(unreadCountCalls().single { it !== running }.isCanceled())
            server.notify("user-dealer", "announcement.campaign", "News", "A new announcement.")
        }
        waitFor { viewModel.uiState.value.notificationsUnreadCount == 3 && !viewModel.uiState.value.notificationsLoading }
    }
}
