/*
 * Marks StandIn.server unavailable before reporting, so the send fails, the report stays in
 * OfflineErrorStore and the failure reaches errorSendStatus. After availability is restored,
 * flushPending sends the report. The test then checks that the stored count fell to zero and
 * verifies the received fields, including the breadcrumb added before the report.
 */
package com.rentador.android.util

import com.rentador.android.apptest.TestApp
import com.rentador.android.data.waitFor
import com.rentador.android.testing.AppTestRunner
import com.rentador.android.testing.StandIn.server
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith

/** The application's error reporter: a report reaches api/mobile-errors, kept offline while the server is down. */
@RunWith(AppTestRunner::class)
class MobileErrorReporterTest {
    @Test fun aReportIsKeptOfflineWhileTheServerIsDownAndSentOnTheNextFlush() {
        val app = TestApp.application
        val store = OfflineErrorStore(app)
        // A lambda, so each call filters the server's current list again.
        val received = { server.mobileErrors.filter { it["message"] == "Feed failed to parse" } }
        server.available = false
        app.breadcrumbs.add("opened_offers")

        app.errorReporter.report(type = "handled", message = "Feed failed to parse", stacktrace = "at Feed.parse")

        // The latest cached status must carry an error containing 503.
        waitFor("the failed send") { app.errorSendStatus.replayCache.lastOrNull()?.error?.contains("503") == true }
        assertEquals(1, store.size())
        assertTrue(received().isEmpty())

        server.available = true
        app.errorReporter.flushPending()

        waitFor("the report at the server") { received().isNotEmpty() && store.size() == 0 }
        val sent = received().single()
        assertEquals("handled", sent["type"])
        // A handled report arrives with severity error, whereas CrashReportTest sees fatal for a
        // crash.
        assertEquals("error", sent["severity"])
        assertEquals("1.0.18", sent["appVersion"])
        assertTrue((sent["breadcrumbs"] as List<*>).contains("opened_offers"))
    }
}
